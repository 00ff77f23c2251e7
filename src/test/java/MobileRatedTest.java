/*
 * Drives the MobileRated start menu and checks what it shows, which URLs it asks the device to
 * open, what it sends by SMS and the kal_mr16 record it keeps. Each helper reaches its screen from
 * menu(); opens() watches Emu.log for the URL request, stored() decodes the record, and
 * nextStart() reads a field of a freshly built MobileRated. Tests run in name order on one MIDlet
 * and one store: a_ creates the install id that later URLs carry, and z_ runs last because Exit
 * ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

/** The MobileRated start menu: install id, links, the More Free lists, Tell-A-Friend, Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MobileRatedTest {
    /**
     * Parameters that every link below except Rate It carries, with the stored kuid appended after
     * them.
     */
    static final String IDS = "referrer_inst_id=157619&kuid=";

    /** The current screen, once the setCurrent calls queued so far have taken effect. */
    static Displayable cur() {
        Emu.onUi(() -> { });
        return Emu.current();
    }

    /** The MobileRated menu, once any alert on top of it is dismissed. */
    static List menu() {
        Emu.start();
        if (cur() instanceof Alert) Emu.fireCommand(cur(), Alert.DISMISS_COMMAND);
        assertTrue(Emu.waitFor(() -> "MobileRated".equals(cur().getTitle()) && cur() instanceof List, 3000));
        return (List) cur();
    }

    static String[] strings(List list) {
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) s[i] = list.getString(i);
        return s;
    }

    /** Runs action and waits until the device is asked to open http://www.mobilerated.com + path. */
    static void opens(Runnable action, String path) {
        // Clearing the log first ties the match below to this action alone and not to an earlier
        // request for the same URL.
        Emu.log.setLength(0);
        action.run();
        String line = "the following URL: http://www.mobilerated.com" + path + "\n";
        assertTrue(path, Emu.waitFor(() -> Emu.log.indexOf(line) >= 0, 3000));
    }

    /** The record of kal_mr16: clean-exit flag, install id, email. */
    static String[] stored() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("kal_mr16", false);
        try {
            // The single record is decoded as a boolean followed by two UTF strings, and the
            // boolean is returned as "true" or "false".
            assertEquals(1, rs.getNumRecords());
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord()));
            return new String[] {"" + in.readBoolean(), in.readUTF(), in.readUTF()};
        } finally {
            rs.closeRecordStore();
        }
    }

    /** What the next start reads: a new MobileRated's field. */
    static Object nextStart(String name) throws Exception {
        // The field comes from a new instance built on the running MIDlet, not from the instance
        // behind the live menu.
        Field f = MobileRated.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(new MobileRated(Emu.midlet));
    }

    @Test
    public void a_installIdIsMadeOnceAndARunWithoutExitIsSeen() throws Exception {
        menu();
        String[] s = stored();
        // false because this run has not yet left through Exit; z_ checks for the true written at
        // that point.
        assertEquals("false", s[0]);
        // The id is 13 digits, one or two hyphens, then 1 to 4 digits: for example 13 digits
        // followed by "-42" or "--7".
        assertTrue(s[1], s[1].matches("\\d{13}--?\\d{1,4}"));
        assertEquals(s[1], nextStart("_kuid"));
        assertEquals(false, nextStart("_lastTerminationNormal"));
        assertEquals(s[1], stored()[1]);
    }

    @Test
    public void b_linksCarryTheIds() throws Exception {
        String kuid = stored()[1];
        // Rate It carries the product and instance ids but no kuid; Cool Stuff (entry 5) and
        // Latest Version (entry 6) append IDS plus the kuid.
        opens(() -> Emu.select(menu(), 1), "/wap/review_edit.html?product_id=13847&instance_id=157619");
        opens(() -> Emu.select(menu(), 5), "/wap/other.html?" + IDS + kuid);
        opens(() -> Emu.select(menu(), 6), "/wapdir/Application/13847/?src=check_latest&" + IDS + kuid);
        assertSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void c_moreFreeGamesAndApps() throws Exception {
        String kuid = stored()[1];
        for (String kind : new String[] {"Games", "Apps"}) {
            // Entry 3 opens Free Games and entry 4 opens Free Apps; both lists hold the same six
            // links, with only the kind in the path differing.
            Emu.select(menu(), "Games".equals(kind) ? 3 : 4);
            List list = (List) cur();
            assertEquals("Free " + kind, list.getTitle());
            String dir = "/wapdir/Applications/" + kind + "/?sort=";
            String[] paths = {dir + "Featured", dir + "New", dir + "Rating", dir + "Popularity",
                    "/wap/filters.html?ptype=Application&rcat=" + kind, "/wap/index.html?gnor=search"};
            for (int i = 0; i < 6; i++) {
                // Copied because the lambda needs an effectively final value, which the loop
                // variable is not.
                int entry = i;
                opens(() -> Emu.select(list, entry), paths[i] + "&" + IDS + kuid);
            }
            assertEquals("Back", list.getString(6));
            Emu.select(list, 6);
            menu();
        }
    }

    static TextBox smsBox(String number) {
        // Tell-A-Friend is entry 2 of the menu and SMS is entry 0 of its list; the number is set
        // on the UI thread, and sendSms presses OK.
        Emu.select(menu(), 2);
        assertEquals("TELL A FRIEND", cur().getTitle());
        Emu.select((List) cur(), 0);
        TextBox box = (TextBox) cur();
        assertEquals("PHONE #", box.getTitle());
        Emu.onUi(() -> box.setString(number));
        return box;
    }

    static String alert() {
        assertTrue(Emu.waitFor(() -> cur() instanceof Alert, 3000));
        return ((Alert) cur()).getString();
    }

    /** Sends to number while the network (the outbox) is held, runs whileWaiting, then lets the send end. */
    static void sendSms(String number, Runnable whileWaiting) throws InterruptedException {
        TextBox box = smsBox(number);
        Thread sender;
        // Holding the OUTBOX monitor keeps the sending thread blocked, so the PLEASE WAIT form can
        // be checked and whileWaiting can act before the send completes; leaving the block
        // releases the thread, and join waits up to 3 s.
        synchronized (Connection.OUTBOX) {
            Emu.fireCommand(box, MobileRated.CMD_OK);
            assertEquals("PLEASE WAIT", cur().getTitle());
            assertEquals("Sending SMS to " + number + "...", ((StringItem) ((Form) cur()).get(0)).getText());
            sender = blockedSender();
            whileWaiting.run();
        }
        sender.join(3000);
    }

    @Test
    public void d_tellAFriendBySms() throws Exception {
        sendSms("5551234", () -> { });
        // The number gains a leading plus, and the body is the product page link with
        // src=sms_friend and the ids.
        assertEquals("SMS sent!", alert());
        assertEquals(Arrays.asList("+5551234", "http://www.mobilerated.com/wapdir/Application/13847/?src=sms_friend&" + IDS + stored()[1]),
                Arrays.asList((String[]) Connection.OUTBOX.lastElement()));
        // Cancelling during the wait returns to the MobileRated menu with no alert.
        sendSms("5550000", () -> Emu.fireCommand(cur(), MobileRated.CMD_CANCEL));
        assertEquals(2, Connection.OUTBOX.size());
        assertEquals("MobileRated", cur().getTitle());
        // "12" becomes "+12", which is rejected, so an error alert appears and the outbox stays at
        // the 2 entries counted after the cancel.
        sendSms("12", () -> { });
        assertEquals("SMS not sent.\nError: Invalid address: +12", alert());
        assertEquals(2, Connection.OUTBOX.size());
    }

    static Thread blockedSender() {
        // One-element array keeps the matching thread out of the lambda; the assignment sits
        // inside the condition, and its != null test only keeps it in the && chain. A thread
        // matches when it is BLOCKED on a monitor with MobileRated.run on its stack.
        Thread[] t = new Thread[1];
        assertTrue(Emu.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                && Arrays.toString(e.getValue()).contains("MobileRated.run") && (t[0] = e.getKey()) != null), 3000));
        return t[0];
    }

    static Form emailForm() {
        Emu.select(menu(), 2);
        Emu.select((List) cur(), 1);
        assertEquals("SEND EMAIL:", cur().getTitle());
        return (Form) cur();
    }

    @Test
    public void e_tellAFriendByEmail() throws Exception {
        Form form = emailForm();
        TextField to = (TextField) form.get(0), from = (TextField) form.get(1);
        assertEquals("", from.getString());
        // OK with both fields empty keeps the form current, so nothing is sent.
        Emu.fireCommand(form, MobileRated.CMD_OK);
        assertSame(form, cur());
        Emu.onUi(() -> { to.setString("ann@example.com"); from.setString("bob@example.com"); });
        opens(() -> Emu.fireCommand(form, MobileRated.CMD_OK), "/wap/email.html?to=ann@example.com&from=bob@example.com&" + IDS + stored()[1]);
        assertEquals("Sending email!", alert());
        // Reopening the form shows the sender from the last send, and the record's third field
        // holds it, so it outlasts the form.
        assertEquals("bob@example.com", ((TextField) emailForm().get(1)).getString());
        assertEquals("bob@example.com", stored()[2]);
        Emu.fireCommand(cur(), MobileRated.CMD_CANCEL);
        menu();
    }

    @Test
    public void z_exitSavesTheCleanExitAndEnds() throws Exception {
        String kuid = stored()[1];
        List menu = menu();
        // Eight entries here, with Start first and Exit last, unlike the end menu, which puts Exit
        // first and has no Start.
        assertEquals(Arrays.asList("Start", "Rate It [link]", "Tell-A-Friend", "More Free Games", "More Free Apps",
                "Cool Stuff [link]", "Latest Version? [link]", "Exit"), Arrays.asList(strings(menu)));
        Emu.select(menu, 7);
        assertTrue(Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emu.midlet, 3000));
        // Exit writes true as the clean-exit flag and keeps the kuid; a new instance then sees the
        // last termination as normal.
        assertEquals(Arrays.asList("true", kuid), Arrays.asList(stored()).subList(0, 2));
        assertEquals(true, nextStart("_lastTerminationNormal"));
    }
}
