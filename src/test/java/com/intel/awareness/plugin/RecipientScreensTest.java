/*
 * Drives the screens that host RecipientSelectorFragment, and the MultiContactsActivity picker,
 * against a contacts provider filled before each test. Contacts enter the fragment through a faked
 * ACTION_PICK answer or by typing, show as comma-separated chips in its editor, and end up in the
 * param that add returns; most tests then reopen with that param and expect add to give the same
 * string. Several tests recreate the activity through its controller to check that the choices
 * survive and that exactly one fragment remains. MultiContactsActivity reads its rows on its own
 * thread, so multiContacts waits for that thread before resuming the screen.
 */
package com.intel.awareness.plugin;

import static com.intel.awareness.plugin.ScreenResults.add;
import static com.intel.awareness.plugin.ScreenResults.refused;
import static com.intel.awareness.plugin.Screens.checked;
import static com.intel.awareness.plugin.Screens.idle;
import static com.intel.awareness.plugin.Screens.open;
import static com.intel.awareness.plugin.Screens.tap;
import static com.intel.awareness.plugin.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.Selection;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.android.providers.contacts.ContactsProvider;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens with RecipientSelectorFragment (SMSSender, Sms, PhoneState): contacts picked
 * through ACTION_PICK or typed, shown, deleted from the chip menu, and carried in the param; and
 * MultiContactsActivity, which returns the contacts ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipientScreensTest {

    /**
     * The phone rows get ids 1, 2 and 3 in insertion order, which the tests rely on: picking 1
     * gives 5550100, picking 2 gives 5550199, and 9 matches no row.
     */
    @Before
    public void contactsAndLoadersOnTheMainThread() {
        // Two contacts share the name Bob.
        contacts(new String[] {"Alice", "5550100"}, new String[] {"Bob", "555-0199"}, new String[] {"Bob", "555 0123"});
        // The fragment's CursorLoader then loads when the main looper runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Registers the contacts stand-in with one contact per name and its numbers. */
    private static void contacts(String[]... people) {
        // Each contact row is inserted before its phones, because every phone row needs the
        // contact id parsed from the uri that insert returns.
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        for (String[] person : people) {
            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.Contacts.DISPLAY_NAME, person[0]);
            Uri uri = provider.insert(ContactsContract.Contacts.CONTENT_URI, contact);
            for (int i = 1; i < person.length; i++) {
                ContentValues phone = new ContentValues();
                phone.put(Phone.CONTACT_ID, ContentUris.parseId(uri));
                phone.put(Phone.NUMBER, person[i]);
                provider.insert(Phone.CONTENT_URI, phone);
            }
        }
    }

    private static RecipientSelectorFragment fragment(Activity screen, int container) {
        // The argument is the id of the container view the fragment sits in; the cast expects that
        // fragment to be a RecipientSelectorFragment.
        return (RecipientSelectorFragment) screen.getFragmentManager().findFragmentById(container);
    }

    private static EditText editor(RecipientSelectorFragment recipients) {
        return (EditText) recipients.getView().findViewById(R.id.sms_sender_edit_contacts);
    }

    /** Picks the phone row with this id in the contacts picker the fragment starts. */
    private static void pick(Activity screen, RecipientSelectorFragment recipients, long phoneId) {
        // A phone row is addressed as Phone.CONTENT_URI with its row id appended.
        pick(screen, recipients, ContentUris.withAppendedId(Phone.CONTENT_URI, phoneId));
    }

    /** Picks the row the picker answers with this uri. */
    private static void pick(Activity screen, RecipientSelectorFragment recipients, Uri row) {
        // The contacts button must start an ACTION_PICK on Phone.CONTENT_URI;
        // getNextStartedActivityForResult consumes that request, so every pick needs its own
        // click. The answer comes back as RESULT_OK with the row uri as its data, and idle() runs
        // before the caller reads the editor.
        recipients.getView().findViewById(R.id.contacts_imageButton).performClick();
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(Phone.CONTENT_URI, picker.intent.getData());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(row));
        idle();
    }

    private static void type(RecipientSelectorFragment recipients, String number) {
        // The number is appended and then sent as IME_ACTION_DONE; a typed "555 0199" later
        // appears in the param as 5550199.
        editor(recipients).append(number);
        editor(recipients).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Taps the chip of this number as LinkMovementMethod does, and returns its menu. */
    private static PopupMenu tapChip(RecipientSelectorFragment recipients, String number) {
        // The chip is found at the first place the number occurs in the editor text, and it must
        // carry a ClickableSpan for the tap and exactly one ImageSpan. Selection is set to the
        // chip's bounds before onClick, and the menu is taken as the latest popup shown.
        Editable text = editor(recipients).getText();
        int start = text.toString().indexOf(number);
        ClickableSpan chip = text.getSpans(start, start, ClickableSpan.class)[0];
        assertEquals(1, text.getSpans(start, start, ImageSpan.class).length);
        Selection.setSelection(text, text.getSpanStart(chip), text.getSpanEnd(chip));
        chip.onClick(editor(recipients));
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void smsSenderReturnsPickedAndTypedNumbersAndTheMessage() {
        // Built through a controller rather than open so that this same activity can be recreated
        // later.
        ActivityController<SMSSenderPluginConfigureActivity> controller =
                Robolectric.buildActivity(SMSSenderPluginConfigureActivity.class).setup();
        SMSSenderPluginConfigureActivity screen = controller.get();
        RecipientSelectorFragment recipients = fragment(screen, R.id.sms_recipients);
        pick(screen, recipients, 1);
        // Each chip in the editor is followed by ", ".
        assertEquals("5550100, ", editor(recipients).getText().toString());
        type(recipients, "555 0199");
        ((EditText) screen.findViewById(R.id.sms_sender_edit_message)).setText("On my way");
        // Turning the device recreates the screen with the choices made so far and one picker.
        screen = controller.recreate().get();
        assertEquals(1, screen.getFragmentManager().getFragments().size());
        // The typed number is stored without its space, and key-contacts-to-show names it Bob
        // since it equals Bob's 555-0199 once separators are dropped, giving "Alice, Bob".
        String param = add(screen, R.id.add_action);
        assertEquals("{\"key-version\":0,\"key-contacts-numbers\":[\"5550100\",\"5550199\"],"
                + "\"key-content\":\"On my way\",\"key-contacts-to-show\":\"Alice, Bob\","
                + "\"key-should-send-back\":false}", param);

        // Reopening restores both numbers as chips, plus the message.
        screen = open(SMSSenderPluginConfigureActivity.class, param);
        assertEquals("5550100, 5550199, ", editor(fragment(screen, R.id.sms_recipients)).getText().toString());
        assertEquals("On my way", text(screen, R.id.sms_sender_edit_message));
        assertEquals(param, add(screen, R.id.add_action));
    }

    @Test
    public void smsSenderRefusesNoNumberNoContentAndTooLong() {
        // Each refusal is checked in turn, removing one cause before the next; this first one has
        // a message but no number.
        SMSSenderPluginConfigureActivity screen = open(SMSSenderPluginConfigureActivity.class, null);
        EditText message = screen.findViewById(R.id.sms_sender_edit_message);
        message.setText("On my way");
        refused(screen, R.id.add_action, "No target number !");
        // Once this box is ticked no number is needed: the final param carries a single empty
        // number and key-should-send-back true.
        tap(screen, R.id.sms_sender_check_box);
        message.setText("");
        refused(screen, R.id.add_action, "No SMS content !");
        // A message of 1000 characters must be refused as too long.
        char[] tooLong = new char[1000];
        Arrays.fill(tooLong, 'a');
        message.setText(new String(tooLong));
        refused(screen, R.id.add_action, "SMS is too long !");
        message.setText("On my way");
        assertEquals("{\"key-version\":0,\"key-contacts-numbers\":[\"\"],\"key-content\":\"On my way\","
                + "\"key-contacts-to-show\":\"\",\"key-should-send-back\":true}", add(screen, R.id.add_action));
    }

    @Test
    public void chipMenuShowsTheContactAndDeletesIt() {
        SMSSenderPluginConfigureActivity screen = open(SMSSenderPluginConfigureActivity.class, null);
        RecipientSelectorFragment recipients = fragment(screen, R.id.sms_recipients);
        pick(screen, recipients, 1);
        pick(screen, recipients, 2);
        // Alice's chip menu shows her name and number, and its delete item removes only that chip,
        // so the param keeps Bob's number and names only Bob.
        PopupMenu menu = tapChip(recipients, "5550100");
        assertTrue(shadowOf(menu).isShowing());
        assertEquals("Alice: 5550100", menu.getMenu().findItem(R.id.contact_content).getTitle().toString());
        menu.getMenu().performIdentifierAction(R.id.contact_delete, 0);
        assertEquals("5550199, ", editor(recipients).getText().toString());
        ((EditText) screen.findViewById(R.id.sms_sender_edit_message)).setText("Hi");
        assertEquals("{\"key-version\":0,\"key-contacts-numbers\":[\"5550199\"],\"key-content\":\"Hi\","
                + "\"key-contacts-to-show\":\"Bob\",\"key-should-send-back\":false}", add(screen, R.id.add_action));
    }

    /** A number picked twice is refused, and a picked row that is gone adds nothing. */
    @Test
    public void pickerRefusesADuplicateAndAMissingContact() {
        SMSSenderPluginConfigureActivity screen = open(SMSSenderPluginConfigureActivity.class, null);
        RecipientSelectorFragment recipients = fragment(screen, R.id.sms_recipients);
        // The typed "555-0100" and the picked 5550100 count as the same number, so the pick is
        // refused with a toast.
        type(recipients, "555-0100");
        pick(screen, recipients, 1);
        assertEquals("Number already exists", ShadowToast.getTextOfLatestToast());
        // Row 9 has no phone, so this pick adds nothing and only the typed number stays.
        pick(screen, recipients, 9);
        assertEquals("Could find any Contacts", ShadowToast.getTextOfLatestToast());
        assertEquals("5550100, ", editor(recipients).getText().toString());
    }

    @Test
    public void aPickAnsweredWithTheDataUriAddsThatContact() {
        SMSSenderPluginConfigureActivity screen = open(SMSSenderPluginConfigureActivity.class, null);
        RecipientSelectorFragment recipients = fragment(screen, R.id.sms_recipients);
        // The answer is a Data.CONTENT_URI row instead of a Phone one; phone rows are rows of the
        // data table, so id 2 still resolves to Bob's 5550199.
        pick(screen, recipients, ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 2));
        assertEquals("5550199, ", editor(recipients).getText().toString());
    }

    @Test
    public void smsReturnsKeywordsAndTheSendersOfManualInput() {
        ActivityController<SmsPluginConfigureActivity> controller =
                Robolectric.buildActivity(SmsPluginConfigureActivity.class).setup();
        SmsPluginConfigureActivity screen = controller.get();
        RecipientSelectorFragment recipients = fragment(screen, R.id.sms_contacts_selection);
        View pickButton = recipients.getView().findViewById(R.id.contacts_imageButton);
        // The pick button starts disabled and must be enabled once keywords are set and the option
        // spinner is at 0; the check follows idle() so that the selection has been handled.
        assertFalse(pickButton.isEnabled());
        ((EditText) screen.findViewById(R.id.sms_edit_keywords)).setText("hi");
        ((Spinner) screen.findViewById(R.id.sms_option_spinner)).setSelection(0);
        idle();
        assertTrue(pickButton.isEnabled());
        pick(screen, recipients, 1);
        screen = controller.recreate().get();
        assertEquals(1, screen.getFragmentManager().getFragments().size());
        String param = add(screen, R.id.add_action);
        // The to-show text names Alice for the picked number, and all three VIP flags stay false
        // at spinner position 0.
        assertEquals("{\"key-version\":0,\"key-keywords\":\"hi\",\"key-senders\":[\"5550100\"],\"key-isAll\":false,"
                + "\"key-is-from-vip\":false,\"key-is-not-from-vip\":false,\"key-senders-to-show\":\"Alice\"}", param);

        screen = open(SmsPluginConfigureActivity.class, param);
        assertEquals("hi", text(screen, R.id.sms_edit_keywords));
        assertEquals(0, ((Spinner) screen.findViewById(R.id.sms_option_spinner)).getSelectedItemPosition());
        assertEquals("5550100, ", editor(fragment(screen, R.id.sms_contacts_selection)).getText().toString());
        assertEquals(param, add(screen, R.id.add_action));
    }

    @Test
    public void phoneStateReturnsRingingFromTheContactsPicked() {
        ActivityController<PhoneStatePluginConfigureActivity> controller =
                Robolectric.buildActivity(PhoneStatePluginConfigureActivity.class).setup();
        PhoneStatePluginConfigureActivity screen = controller.get();
        Spinner spinner = screen.findViewById(R.id.incoming_call_option_spinner);
        RecipientSelectorFragment recipients = fragment(screen, R.id.incoming_call_contacts_selection);
        // Radio button 1 starts checked with the spinner hidden; tapping ringing shows the
        // spinner, yet the fragment stays hidden until the spinner is at position 0.
        assertTrue(checked(screen, R.id.phone_state_radio_button1));
        assertFalse(spinner.isShown());
        tap(screen, R.id.phone_state_ringing);
        assertTrue(spinner.isShown());
        assertTrue(recipients.isHidden());
        spinner.setSelection(0);
        idle();
        assertFalse(recipients.isHidden());
        pick(screen, recipients, 1);
        screen = controller.recreate().get();
        assertEquals(1, screen.getFragmentManager().getFragments().size());
        String param = add(screen, R.id.add_action);
        // Ringing is stored as key-given-phone-state 1, and reopening with it checks
        // phone_state_radio_button2.
        assertEquals("{\"key-version\":1,\"key-given-phone-state\":1,\"key-selected-numbers\":[\"5550100\"],"
                + "\"key-is-all\":false,\"key-is-from-vip\":false,\"key-is-not-from-vip\":false,"
                + "\"key-contacts-to-show\":\"Alice\"}", param);

        screen = open(PhoneStatePluginConfigureActivity.class, param);
        recipients = fragment(screen, R.id.incoming_call_contacts_selection);
        assertTrue(checked(screen, R.id.phone_state_radio_button2));
        assertEquals(0, ((Spinner) screen.findViewById(R.id.incoming_call_option_spinner)).getSelectedItemPosition());
        assertFalse(recipients.isHidden());
        assertEquals("5550100, ", editor(recipients).getText().toString());
        assertEquals(param, add(screen, R.id.add_action));
    }

    /** Opens the multi-contact picker with this intent, once it has read the contacts. */
    private static MultiContactsActivity multiContacts(Intent intent) throws InterruptedException {
        // Only create() runs at first; start, resume and visible follow once the contacts are
        // read.
        ActivityController<MultiContactsActivity> controller = Robolectric.buildActivity(MultiContactsActivity.class,
                intent).create();
        // The screen reads the contacts on its own thread, behind its "Loading" dialog.
        for (Thread loader : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by the suffix of their class name, and each is joined for at
            // most 5 seconds, after which the test goes on even if the thread is still running.
            if (loader.getClass().getName().endsWith("$HandleResultThread")) {
                loader.join(5000);
            }
        }
        idle();
        return controller.start().resume().visible().get();
    }

    /** Ticks these rows in the picker the screen started, taps Done and hands the result back. */
    private static void pickVIP(Activity screen, int... rows) throws InterruptedException {
        // The screen must have started MultiContactsActivity; this call consumes that request, so
        // the caller must not consume it beforehand.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MultiContactsActivity.class.getName(), started.getComponent().getClassName());
        MultiContactsActivity picker = multiContacts(started);
        for (int row : rows) {
            // Clicking a row index ticks that row in the picker's list; row 0 is Alice's 5550100
            // and row 1 is Bob's 5550199.
            shadowOf(picker.getListView()).performItemClick(row);
        }
        tap(picker, R.id.contacts_select_done_button);
        // The picker's result code and intent are handed back to the screen unchanged.
        shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void vipChoicesSendTheListPickedAndStoredAndReopenOnTheirChoice() throws Exception {
        SmsPluginConfigureActivity sms = open(SmsPluginConfigureActivity.class, null);
        ((EditText) sms.findViewById(R.id.sms_edit_keywords)).setText("hi");
        ((Spinner) sms.findViewById(R.id.sms_option_spinner)).setSelection(2);
        idle();
        pickVIP(sms, 1);
        String param = add(sms, R.id.add_action);
        // key-is-from-vip is true and the senders are the one number ticked; unlike position 0, no
        // senders-to-show is written.
        assertEquals("{\"key-version\":0,\"key-keywords\":\"hi\",\"key-is-from-vip\":true,\"key-isAll\":false,"
                + "\"key-is-not-from-vip\":false,\"key-senders\":[\"5550199\"]}", param);
        sms = open(SmsPluginConfigureActivity.class, param);
        assertEquals(2, ((Spinner) sms.findViewById(R.id.sms_option_spinner)).getSelectedItemPosition());
        // Reopening on position 2 must not start the picker again.
        assertNull(shadowOf(sms).getNextStartedActivityForResult());
        assertEquals(param, add(sms, R.id.add_action));

        // PhoneState's picker starts from the stored list, lists the other numbers and adds to it.
        PhoneStatePluginConfigureActivity phone = open(PhoneStatePluginConfigureActivity.class, null);
        tap(phone, R.id.phone_state_ringing);
        ((Spinner) phone.findViewById(R.id.incoming_call_option_spinner)).setSelection(3);
        idle();
        // peek leaves the request in place so that pickVIP can still consume it; its
        // KEY_BACK_UP_SELECTED_NUMBERS holds the 5550199 picked on the Sms screen.
        assertEquals(Arrays.asList("5550199"), shadowOf(phone).peekNextStartedActivityForResult().intent
                .getStringArrayListExtra(MultiContactsActivity.KEY_BACK_UP_SELECTED_NUMBERS));
        pickVIP(phone, 0);
        param = add(phone, R.id.add_action);
        // The newly ticked number follows the one already stored.
        assertEquals("{\"key-version\":1,\"key-given-phone-state\":1,\"key-is-from-vip\":false,\"key-is-all\":false,"
                + "\"key-is-not-from-vip\":true,\"key-selected-numbers\":[\"5550199\",\"5550100\"]}", param);
        phone = open(PhoneStatePluginConfigureActivity.class, param);
        assertEquals(3, ((Spinner) phone.findViewById(R.id.incoming_call_option_spinner)).getSelectedItemPosition());
        assertEquals(param, add(phone, R.id.add_action));
    }

    @Test
    public void multiContactsReturnsTheContactsTicked() throws Exception {
        MultiContactsActivity screen = multiContacts(
                new Intent().setClassName(RuntimeEnvironment.getApplication(), MultiContactsActivity.class.getName()));
        ListView list = screen.getListView();
        // One row per phone number, labelled name(number) with separators dropped.
        assertEquals(3, list.getCount());
        assertEquals(Arrays.asList("Alice(5550100)", "Bob(5550199)", "Bob(5550123)"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));
        shadowOf(list).performItemClick(1);
        assertTrue(list.isItemChecked(1));
        tap(screen, R.id.contacts_select_done_button);
        // Done answers with RESULT_FIRST_USER, not RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Arrays.asList("Bob"), result.getStringArrayListExtra(MultiContactsActivity.INTENT_CONTACTS_NAMES));
        assertEquals(Arrays.asList("5550199"), result.getStringArrayListExtra(MultiContactsActivity.INTENT_CONTACTS_NUMBERS));
        // Bob is also listed as a duplicated name, because two contacts set up before the test
        // share it.
        assertEquals(Arrays.asList("Bob"),
                result.getStringArrayListExtra(MultiContactsActivity.INTENT_CONTACTS_DUPLICATED_NAMES));
        // A default of true means this passes only if the screen sets ISALL to false.
        assertFalse(result.getBooleanExtra(MultiContactsActivity.INTENT_CONTACTS_ISALL, true));
    }
}
