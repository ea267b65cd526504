/*
 * Lets the user pick several phone contacts from a checklist and returns their names and numbers.
 * onCreate restores any earlier selection from the KEY_BACK_UP extras and starts
 * HandleResultThread behind a cancelable progress dialog. That thread queries all contacts sorted
 * by name, then each contact's phone numbers. It posts one row per new name and number to the main
 * thread, and those posts alone change the list data and the adapter. Row clicks toggle entries in
 * the selection lists. Done returns the names, numbers, duplicated names and an is-all flag with
 * RESULT_FIRST_USER.
 */
package com.intel.awareness.plugin;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class MultiContactsActivity extends ListActivity
{
    private static final String    TAG                              = "MultiContactsActivity";
    /**
     * The INTENT_ keys name this screen's result extras, and the KEY_BACK_UP_ keys name the input
     * extras that carry an earlier selection.
     */
    public static final String     INTENT_CONTACTS_NAMES            = "intent-contacts-names";
    public static final String     INTENT_CONTACTS_NUMBERS          = "intent-contacts-numbers";
    public static final String     INTENT_CONTACTS_DUPLICATED_NAMES = "intent-contacts-duplicated-names";
    public static final String     INTENT_CONTACTS_ISALL            = "intent-contacts-isall";
    public static final String     KEY_BACK_UP_SELECTED_NAMES       = "key-back-up-selected-names";
    public static final String     KEY_BACK_UP_SELECTED_NUMBERS     = "key-back-up-selected-numbers";
    public static final String     KEY_BACK_UP_IS_ALL               = "key-back-up-is-all";
    public static final String     KEY_BACK_UP_DUPLICATED_NAMES     = "key-back-up-duplicated-names";

    private ProgressDialog         mProgress;
    private boolean                mIsAll                           = false;
    private Button                 mDoneButton;
    private Button                 mCancelButton;
    /**
     * Holds the positions of rows the user checked on this screen; Done compares its size with the
     * number of listed rows to set is-all.
     */
    private ArrayList<Integer>     mCheckedPositions;
    private ArrayList<String>      mSelectedNames;
    private ArrayList<String>      mSelectedNumbers;
    /**
     * Kept parallel with mAllNumbers by row position and appended only on the main thread;
     * mAllContactsToShow holds the matching "name(number)" labels that the adapter shows.
     */
    private ArrayList<String>      mAllNames;
    private ArrayList<String>      mAllNumbers;
    private ArrayList<String>      mAllContactsToShow;
    private ArrayList<String>      mDuplicatedNames;
    /**
     * The loading thread holds this lock while it walks the contacts and again while it reports
     * how loading ended.
     */
    private Object                 mSync;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        initParamsFromIntent();
        // The intent may not carry the backup lists, which leaves these null; empty lists keep the
        // later contains, add and remove calls working.
        if (mSelectedNames == null)
        {
            mSelectedNames = new ArrayList<String>();
        }
        if (mSelectedNumbers == null)
        {
            mSelectedNumbers = new ArrayList<String>();
        }
        mAllNames = new ArrayList<String>();
        mAllNumbers = new ArrayList<String>();
        mAllContactsToShow = new ArrayList<String>();
        mDoneButton = (Button) findViewById(R.id.contacts_select_done_button);
        mCancelButton = (Button) findViewById(R.id.contacts_cancel_button);
        mCheckedPositions = new ArrayList<Integer>();
        // This replaces any list read in initParamsFromIntent, so duplicated names are always
        // rebuilt from the contacts query.
        mDuplicatedNames = new ArrayList<String>();
        mSync = new Object();
        if (mDoneButton != null)
        {
            mDoneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent newIntent = new Intent();
                    newIntent.putStringArrayListExtra(INTENT_CONTACTS_NAMES, mSelectedNames);
                    newIntent.putStringArrayListExtra(INTENT_CONTACTS_NUMBERS, mSelectedNumbers);
                    newIntent.putStringArrayListExtra(INTENT_CONTACTS_DUPLICATED_NAMES, mDuplicatedNames);
                    // is-all means the count of selected listed rows equals the listed count. With
                    // nothing listed and nothing selected, it is true.
                    if (mCheckedPositions.size() == mAllNumbers.size())
                    {
                        mIsAll = true;
                    }
                    else
                    {
                        mIsAll = false;
                    }
                    newIntent.putExtra(INTENT_CONTACTS_ISALL, mIsAll);
                    // RESULT_FIRST_USER marks a confirmed selection; Cancel and back set no
                    // result.
                    setResult(RESULT_FIRST_USER, newIntent);
                    finish();
                }
            });
        }
        if (mCancelButton != null)
        {
            mCancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        getAllContactsToList();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // The first click on a row adds its name, number and position, and a second click removes
        // them. For example, clicking row 2 twice leaves the selection as it was.
        if (!mCheckedPositions.contains(position))
        {
            mSelectedNames.add(mAllNames.get(position));
            mSelectedNumbers.add(mAllNumbers.get(position));
            mCheckedPositions.add(position);
        }
        else
        {
            mSelectedNames.remove(mAllNames.get(position));
            mSelectedNumbers.remove(mAllNumbers.get(position));
            // The Integer cast selects remove(Object); an int argument would remove by index
            // instead. The name and number removes each drop the first equal entry.
            mCheckedPositions.remove((Integer) position);
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    private String fixTheNumber(String number)
    {
        // Strips spaces and hyphens so that numbers compare equal however they were typed; for
        // example, "555-123 4567" becomes "5551234567".
        return number.replace(" ", "").replace("-", "");
    }

    private void getAllContactsToList()
    {
        // Cancelling the dialog only raises the thread's stop flag, and the loop checks that flag
        // once per contact.
        final HandleResultThread handleResultThread = new HandleResultThread(this);
        mProgress = ProgressDialog.show(this, null, "Loading", true, true, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                handleResultThread.setShouldClose(true);
            }
        });
        handleResultThread.start();
    }

    private void initParamsFromIntent()
    {
        Intent intent = getIntent();
        // A restored selection keeps its numbers, and the loader leaves those numbers out of the
        // list.
        mIsAll = intent.getBooleanExtra(KEY_BACK_UP_IS_ALL, false);
        mSelectedNames = intent.getStringArrayListExtra(KEY_BACK_UP_SELECTED_NAMES);
        mSelectedNumbers = intent.getStringArrayListExtra(KEY_BACK_UP_SELECTED_NUMBERS);
        mDuplicatedNames = intent.getStringArrayListExtra(KEY_BACK_UP_DUPLICATED_NAMES);
    }

    private class HandleResultThread extends Thread
    {
        private MultiContactsActivity mActivity;
        private volatile boolean      mShouldClose = false;

        public HandleResultThread(MultiContactsActivity activity)
        {
            mActivity = activity;
        }

        @Override
        public void run()
        {
            // The adapter is bound to the still-empty label list, so rows appear as the posted
            // runnables append to that list.
            final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(mActivity,
                    android.R.layout.simple_list_item_multiple_choice, mAllContactsToShow);
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mActivity.setListAdapter(listAdapter);
                }
            });
            // CursorLoader's constructor creates a Handler, which needs a Looper on the current
            // thread.
            Looper.prepare();
            // loadInBackground runs the query synchronously on this thread; sorting by display
            // name puts contacts with the same name next to each other.
            Cursor cursor = new CursorLoader(mActivity, ContactsContract.Contacts.CONTENT_URI, new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                    null, null, ContactsContract.Contacts.DISPLAY_NAME).loadInBackground();
            if (cursor != null)
            {
                // alreadyNames records each listed name once, in cursor order, and holds at most
                // one slot per contact.
                String[] alreadyNames = new String[cursor.getCount()];
                int tmpLocation1 = 0;
                ArrayList<String> lastFewNames = new ArrayList<String>();
                ArrayList<String> lastFewNumbers = new ArrayList<String>();
                int i = 0;
                synchronized (mSync)
                {
                    while (cursor.moveToNext() && mShouldClose == false)
                    {
                        String currentName = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String currentID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        Cursor cursorToCurrentName = mActivity.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[] { currentID }, null);
                        // Because of the sort, a name equal to the last recorded one belongs to
                        // another contact with the same name, and it is noted each time that
                        // happens.
                        if (tmpLocation1 > 0 && alreadyNames[tmpLocation1 - 1] != null &&
                                alreadyNames[tmpLocation1 - 1] != "" && currentName.equals(alreadyNames[tmpLocation1 - 1]))
                        {
                            mDuplicatedNames.add(currentName);
                        }
                        if (cursorToCurrentName != null)
                        {
                            Log.i(TAG, "current name has " + cursorToCurrentName.getColumnCount() + " number(s)");
                            while (cursorToCurrentName.moveToNext())
                            {
                                String currentNumber = cursorToCurrentName.getString(cursorToCurrentName
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                final String currentFixedNumber = fixTheNumber(currentNumber);
                                // Numbers from the restored selection get no row, so they stay
                                // selected without being shown again.
                                if (!mSelectedNumbers.contains(currentFixedNumber))
                                {
                                    // A name and number pair that appeared among the last ten
                                    // listed entries is skipped, which drops repeats of the same
                                    // number under a contact.
                                    if (lastFewNames.contains(currentName) &&
                                            lastFewNumbers.contains(currentFixedNumber))
                                    {
                                        Log.i(TAG, "discard repeated contact : " + currentName);
                                        continue;
                                    }
                                    // The first ten entries are appended; after that, i cycles
                                    // from 10 to 19 and i % 10 picks the slot to overwrite. For
                                    // example, i = 19 overwrites slot 9, and then i becomes 20 %
                                    // 10 + 10 = 10.
                                    if (i < 10)
                                    {
                                        lastFewNames.add(currentName);
                                        lastFewNumbers.add(currentFixedNumber);
                                        i++;
                                    }
                                    else
                                    {
                                        lastFewNames.set(i % 10, currentName);
                                        lastFewNumbers.set(i % 10, currentFixedNumber);
                                        i++;
                                        i = (i % 10) + 10;
                                    }
                                    // List data changes only through posts to the main thread, and
                                    // each post ends with notifyDataSetChanged so the adapter
                                    // matches its data.
                                    Handler mainHandler = new Handler(mActivity.getMainLooper());
                                    Runnable myRunnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mAllNames.add(currentName);
                                            mAllNumbers.add(currentFixedNumber);
                                            mAllContactsToShow.add(mAllNames.get(mAllNames.size() - 1) + "(" +
                                                    mAllNumbers.get(mAllNumbers.size() - 1) + ")");
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                    // A name is recorded only after it has produced a listed row,
                                    // and only when it differs from the last recorded name.
                                    if (tmpLocation1 == 0)
                                    {
                                        alreadyNames[tmpLocation1] = currentName;
                                        tmpLocation1++;
                                    }
                                    else
                                    {
                                        if (!alreadyNames[tmpLocation1 - 1].equals(currentName))
                                        {
                                            alreadyNames[tmpLocation1] = currentName;
                                            tmpLocation1++;
                                        }
                                    }
                                }
                            }
                            cursorToCurrentName.close();
                        }
                    }
                }
                cursor.close();
                if (mProgress != null)
                {
                    mProgress.dismiss();
                }
                synchronized (mSync)
                {
                    // When the stop flag was set, the user is told on the main thread that loading
                    // stopped early; the rows posted so far stay in the list.
                    if (mShouldClose == false)
                    {
                        Log.i(TAG, "have added all contacts to list");
                    }
                    else
                    {
                        Log.i(TAG, "Loading contacts has been interrupted");
                        Handler mainHandler = new Handler(mActivity.getMainLooper());
                        Runnable myRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(mActivity, "Interrupted", Toast.LENGTH_LONG).show();
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            }
            super.run();
        }

        /**
         * Written without taking mSync, so the caller never waits on the loading loop.
         */
        public void setShouldClose(boolean shouldClose)
        {
            // Marked volatile, so the loading loop sees the new value at its next per-contact
            // check.
            mShouldClose = shouldClose;
        }
    }
}
