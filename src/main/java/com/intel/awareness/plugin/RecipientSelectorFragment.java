/*
 * Lets the user build a list of phone-number recipients in an EditText. Each number is stored as
 * digits in the text but shown as a name chip that can be tapped to open a delete menu. Numbers
 * arrive in three ways: from the fragment arguments as a JSON array, from the system phone picker
 * through onActivityResult and a one-shot CursorLoader, or by typing. updateContactsEditor is the
 * central step: it re-parses the whole editor text, rebuilds every chip, and refreshes the shared
 * mContactsNumber array and mContactsToShow string that the public getters return. The chip range
 * recorded when a chip is tapped is what the popup's delete item later removes.
 */
package com.intel.awareness.plugin;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipientSelectorFragment extends Fragment {
    private static final String TAG = "RecipientSelectorFragment";
    protected static final int REQUEST_PICK_CONTACT_NUMBER = 101;
    private EditText mContactsEditor;
    /**
     * Each picked contact URI, kept once; addSelectedContactUri checks equality before adding.
     */
    private ArrayList<Uri> mSelectedContactUris = new ArrayList<Uri>();
    /**
     * Start and end of the chip last tapped, set by the chip's ClickableSpan and used by
     * removeSelectContact; both stay 0 until a chip is tapped.
     */
    private int mStartIndex = 0;
    private int mEndIndex = 0;
    /**
     * Digit-only numbers currently in the editor, rebuilt by updateContactsEditor; it holds a
     * single "" entry when the editor is empty.
     */
    private JSONArray mContactsNumber = new JSONArray();
    /**
     * Names, or bare digits when no contact matches, joined with ", "; rebuilt together with
     * mContactsNumber.
     */
    private String mContactsToShow;
    private Context mContext;
    private PopupMenu mPopupMenu;

    public static final String PARAM_KEY_CONTACTS_NUMBERS = "key-contacts-numbers";
    public static final String PARAM_KEY_EXTRA = "key-extra";
    
    /**
     * Handles one load per CursorLoader: after processing it unregisters itself and resets the
     * loader, so each pick creates and discards its own loader.
     */
    private Loader.OnLoadCompleteListener<Cursor> mLoadCompleteListener = new Loader.OnLoadCompleteListener<Cursor>() {
        @Override
        public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
            // A null or empty cursor means the picked URI matched no phone row, so only a toast is
            // shown.
            if (cursor == null || cursor.getCount() <= 0) {
                Toast.makeText(mContext, "Could find any Contacts",
                        Toast.LENGTH_SHORT).show();
            } else {
                loadCursorContent(cursor);
            }
            loader.unregisterListener(this);
            loader.reset();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept as the context for toasts, chip views, lookups and loaders,
        // so it must be set before onCreateView uses it.
        mContext = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_recipient_selector, container, false);

        ImageButton addContacts = (ImageButton) v.findViewById(R.id.contacts_imageButton);
        mContactsEditor = (EditText) v.findViewById(R.id.sms_sender_edit_contacts);

        // All wiring, including the initial load from arguments, happens only when both views
        // exist in the layout.
        if (addContacts != null && mContactsEditor != null) {
            // LinkMovementMethod is what delivers taps to the ClickableSpan on each chip.
            mContactsEditor.setMovementMethod(LinkMovementMethod.getInstance());
            addContacts.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Asks the picker for a phone-number row rather than a whole contact, so the
                    // returned URI points at one number.
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    try {
                        startActivityForResult(pickContactIntent,REQUEST_PICK_CONTACT_NUMBER);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "start phone number picker activity error", e);
                    }
                }
            });
            mContactsEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    // Leaving or finishing the field turns typed text into chips; returning false
                    // lets the IME carry on with its normal action.
                    if (actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        if (mContactsEditor.getText().length() > 0) {
                            updateContactsEditor();
                        }
                    }
                    return false;
                }
            });
            // The menu is anchored to the editor and built once; its title item is renamed on each
            // chip tap.
            mPopupMenu = new PopupMenu(mContext, mContactsEditor);
            MenuInflater inflater2 = mPopupMenu.getMenuInflater();
            inflater2.inflate(R.menu.menu_context, mPopupMenu.getMenu());
            mPopupMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);

            loadFromArgus();
        }

        return v;
    }

    /**
     * Expects fragment arguments; the extra is a JSON object whose "key-contacts-numbers" array
     * seeds the editor. On a parse error the previous array is kept, and entries are added in
     * array order.
     */
    private void loadFromArgus() {

        String strExtra = getArguments().getString(PARAM_KEY_EXTRA);
        if (strExtra != null) {
            try {
                JSONObject jso = new JSONObject(strExtra);
                mContactsNumber = jso.getJSONArray(PARAM_KEY_CONTACTS_NUMBERS);
            } catch (JSONException e1) {
                Log.e(TAG, "failed to get parameters from intent :");
                e1.printStackTrace();
            }
        }

        for (int i = 0; i < mContactsNumber.length(); i++) {
            try {
                String contactsNumber = mContactsNumber.get(i).toString();
                // Empty entries are skipped, matching the single "" that updateContactsEditor
                // stores for an empty editor.
                if (contactsNumber.equals("")) {
                    continue;
                }
                String number = contactsNumber;
                number = number.replaceAll("\\D", "");
                // The lookup uses the original string, while the chip stores only the digits; e.g.
                // "(555) 123-4567" is stored as 5551234567 and shown with the contact's name if
                // one matches, else as the digits.
                String name = matchNumberToName(contactsNumber);
                if (name == null) {
                    name = number;
                }
                addContact(number, name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent, as when the picker is dismissed, leaves everything unchanged.
        if (intent == null) {
            return;
        }
        Uri contactNumUri;
        switch (requestCode) {
        case REQUEST_PICK_CONTACT_NUMBER:
            contactNumUri = intent.getData();
            addSelectedContactUri(contactNumUri);
            loadContacts(contactNumUri);
            break;
        default:
            break;
        }
    }

    private void addSelectedContactUri(Uri uri) {
        for (Uri u : mSelectedContactUris) {
            if (uri.equals(u)) {
                return;
            }
        }
        mSelectedContactUris.add(uri);
    }

    /**
     * The name and number columns sit at indexes 1 and 2, which loadCursorContent reads by
     * position, so reordering this projection changes what it reads.
     */
    private void loadContacts(Uri uri) {
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE
        };

        CursorLoader cursorLoader = new CursorLoader(mContext, uri, projection,null, null, null);
        cursorLoader.registerListener(1, mLoadCompleteListener);
        cursorLoader.startLoading();
    }

    /**
     * Only the first row is used because of the break. The editor is normalized first so that
     * mContactsNumber reflects the current text before the duplicate check. The raw number is then
     * appended and normalized again, which strips its formatting.
     */
    private void loadCursorContent(Cursor cursor) {
        while (cursor.moveToNext()) {
            updateContactsEditor();
            String name = cursor.getString(1);
            String number = cursor.getString(2);
            boolean duplicated = checkDuplicate(number);
            if (!duplicated) {
                addContact(number, name);
                updateContactsEditor();
                Log.d(TAG,
                        "Add the contact" + name+number);
            }
            break;
        }
    }

    /**
     * Compares the digit-only form against the stored digit-only numbers, so "555-1234" matches a
     * stored "5551234"; a match also shows a toast.
     */
    private boolean checkDuplicate(String number) {
        boolean isDuplicated = false;
        number = number.replaceAll("\\D", "");
        for (int i = 0; i < mContactsNumber.length(); i++) {
            try {
                if (number.equals(mContactsNumber.get(i))) {
                    Toast.makeText(mContext, "Number already exists",
                            Toast.LENGTH_SHORT).show();
                    isDuplicated = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isDuplicated;
    }

    /**
     * Appends one recipient. The number text is covered by an image of the name chip, so the
     * editor's text stays the number while the user sees the name, followed by ", " as a
     * separator. If no drawable can be made, the digits show as plain text but can still be
     * tapped.
     */
    private void addContact(String number, String name) {
        SpannableStringBuilder builder = new SpannableStringBuilder(number);
        TextView tv = createContactTextView(name);
        BitmapDrawable convertedDraw = convertViewToDrawable(tv);
        if (convertedDraw != null) {
            convertedDraw.setBounds(0,
                    0,
                    convertedDraw.getIntrinsicWidth(),
                    convertedDraw.getIntrinsicHeight());

            ImageSpan span = new ImageSpan(convertedDraw,
                    ImageSpan.ALIGN_BASELINE);
            builder.setSpan(span, 0, number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.v("clicked", widget.getClass().getSimpleName());
                // Reads the selection as the tapped chip's range, since LinkMovementMethod selects
                // the span's text before calling onClick. A negative index means there is no
                // selection, so no menu is shown.
                mStartIndex = ((EditText) widget).getSelectionStart();
                mEndIndex = ((EditText) widget).getSelectionEnd();
                if (mStartIndex < 0 || mEndIndex < 0) {
                    return;
                }
                String selectedString = mContactsEditor.getText()
                        .subSequence(mStartIndex, mEndIndex).toString();
                // The popup title becomes "Name: digits" when the number matches a contact, else
                // the digits alone.
                String name = matchNumberToName(selectedString);
                if (name == null) {
                    mPopupMenu.getMenu().findItem(R.id.contact_content)
                            .setTitle(selectedString);
                } else {
                    mPopupMenu.getMenu().findItem(R.id.contact_content)
                            .setTitle(name + ": " + selectedString);
                }
                mPopupMenu.show();
            }
        };
        builder.setSpan(clickSpan, 0, number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mContactsEditor.append(builder);
        // This ", " is the separator that updateContactsEditor later splits on.
        mContactsEditor.append(", ");
        // Moves the cursor past the new separator so typing continues after the last chip.
        Selection.setSelection(mContactsEditor.getEditableText(),
                mContactsEditor.length());
    }

    /**
     * Renders a view offscreen. Measuring with UNSPECIFIED gives the view its natural size, and
     * laying it out at that size is needed before it can draw. The returned drawable wraps a
     * mutable copy of the drawing cache, taken before the cache is destroyed; the result is null
     * when no cache is available.
     */
    private BitmapDrawable convertViewToDrawable(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        view.setDrawingCacheEnabled(true);
        BitmapDrawable d;
        Bitmap cacheBmp = view.getDrawingCache();
        if (cacheBmp != null) {
            Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
            view.destroyDrawingCache();
            d = new BitmapDrawable(mContext.getResources(), viewBmp);
        } else {
            view.destroyDrawingCache();
            d = null;
        }
        return d;
    }

    /**
     * Chip look: 20sp text centred on the recipient background drawable.
     */
    private TextView createContactTextView(String text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(20);
        tv.setBackgroundResource(R.drawable.bg_recipients);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Finds the display name of the first contact whose number matches, through PhoneLookup with
     * the number encoded into the filter URI. It returns null for null or empty input or when no
     * row matches, and closes the cursor on every path.
     */
    private String matchNumberToName(String phoneNumber) {
        String contactName = null;
        if (phoneNumber == null || phoneNumber.equals("")) {
            return contactName;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        ContentResolver cr = mContext.getContentResolver();
        Cursor cur = cr.query(uri, new String[] {
            ContactsContract.PhoneLookup.DISPLAY_NAME
        }, null, null, null);

        if (cur != null && cur.moveToFirst()) {
            int nameIdx = cur
                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contactName = cur.getString(nameIdx);
            if (contactName != null) {
                cur.close();
                return contactName;
            }
        }
        if (cur != null) {
            cur.close();
        }
        return contactName;
    }

    /**
     * Only the delete item acts; returning false marks the click as not consumed.
     */
    PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener =
            new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
            case R.id.contact_delete:
                removeSelectContact();
                break;
            default:
                break;
            }
            return false;
        }
    };

    /**
     * Removes the text of the last tapped chip, then re-parses; the leftover separator becomes an
     * empty segment that is skipped, and the state is rebuilt.
     */
    private void removeSelectContact() {
        Log.d(TAG,
                "Remove the Contact at" + mStartIndex + "--"
                        + mEndIndex);
        mContactsEditor.getText().replace(mStartIndex, mEndIndex, "", 0, "".length());
        updateContactsEditor();
    }

    /**
     * Rebuilds the editor from its own text. Example: "555-1234, 9876543, " loses its whitespace
     * to become "555-1234,9876543,". Splitting on commas gives "555-1234" and "9876543", because
     * split drops trailing empty pieces. Each is reduced to digits, re-added as a chip, and stored
     * at indexes 0 and 1. mContactsToShow then becomes, for example, "Ann, 9876543".
     */
    private void updateContactsEditor() {
        String s = mContactsEditor.getText().toString();
        // Clearing first is needed because addContact appends; without it every chip would appear
        // twice.
        mContactsEditor.setText("");
        mContactsToShow = "";
        mContactsNumber = new JSONArray();
        String newString = s.replaceAll("\\s+", "");
        Log.d(TAG, "the new string:--" + newString);
        if (newString.equals("")) {
            mContactsNumber.put("");
            return;
        }
        String[] nums = newString.split("\\,");
        Log.d(TAG, "Got the numbers[]:" + nums.length);
        if (nums.length == 0) {
            mContactsNumber.put("");
            return;
        }
        int i = 0;
        for (String num : nums) {
            Log.d(TAG, "Got the number:" + num);
            if (num.equals("")) {
                continue;
            }
            String number = num;
            number = number.replaceAll("\\D", "");
            String name = matchNumberToName(num);
            if (name == null) {
                name = number;
            }
            // A segment with no digits is not re-added to the editor, but it still takes a slot in
            // mContactsNumber and in mContactsToShow.
            if (!number.equals("")) {
                addContact(number, name);
            }
            try {
                mContactsNumber.put(i, number);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
            mContactsToShow += name + ", ";
        }
        // Drops the final ", " separator.
        if (!mContactsToShow.equals("")) {
            mContactsToShow = mContactsToShow.substring(0,
                    mContactsToShow.length() - 2);
        }
    }
    
    /**
     * Re-parses first so the result matches what is currently typed; this also rebuilds the
     * editor's chips.
     */
    public String getContactsToShow() {
        updateContactsEditor();
        return mContactsToShow;
    }
    
    /**
     * Same re-parse as getContactsToShow, so the array holds the digit-only numbers in editor
     * order.
     */
    public JSONArray getContactsNumber() {
        updateContactsEditor();
        return mContactsNumber;
    }
}
