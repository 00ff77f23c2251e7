/*
 * Runs a menu flow around the host midlet's start and exit. One static instance shows a main list,
 * and commandAction dispatches each command on _state to sub-menus, entry screens, or
 * platformRequest calls to server pages that carry the product, instance and install ids. Every
 * screen goes through showScreen, which registers this object as listener and shows any pending
 * alert first. An install id, a sender address and a clean-exit flag persist in one record, read
 * in the constructor and rewritten by saveExit. SMS sending runs on a separate thread through run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MobileRated
  implements CommandListener, Runnable
{
  private static final String MOBILE_RATED = "MobileRated";
  /**
   * readRecordStore and saveRecordStore both open the store by this same literal name, so a rename
   * must change both.
   */
  private static final String RECORD_STORE_NAME = "kal_mr16";
  private static final String _XL_LANG = "en";
  private static final String _XL_LANG_DOMAIN = "www";
  private static final String XL_OK_CMD_TEXT = "OK";
  private static final String XL_CANCEL_CMD_TEXT = "Cancel";
  private static final String XL_RATE_CHOICE = "Rate It [link]";
  private static final String XL_TELL_A_FRIEND_CHOICE = "Tell-A-Friend";
  private static final String XL_GAMES_CHOICE = "More Free Games";
  private static final String XL_APPS_CHOICE = "More Free Apps";
  private static final String XL_OTHER_CHOICE = "Cool Stuff [link]";
  private static final String XL_CHECK_FOR_LATEST_CHOICE = "Latest Version? [link]";
  private static final String XL_CONTINUE_CHOICE = "Start";
  private static final String XL_EXIT_CHOICE = "Exit";
  private static final String XL_BACK_CHOICE = "Back";
  private static final String XL_TELL_A_FRIEND_SMS_CHOICE = "Send SMS";
  private static final String XL_TELL_A_FRIEND_EMAIL_CHOICE = "Send Email";
  private static final String XL_FEATURED_CHOICE = "Featured [link]";
  private static final String XL_NEW_CHOICE = "New [link]";
  private static final String XL_TOP_RATED_CHOICE = "Top Rated [link]";
  private static final String XL_POPULAR_CHOICE = "Most Popular [link]";
  private static final String XL_CATEGORIES_CHOICE = "By Category [link]";
  private static final String XL_SEARCH_CHOICE = "Search [link]";
  private static final String XL_FREE_GAMES_TITLE = "Free Games";
  private static final String XL_FREE_APPS_TITLE = "Free Apps";
  private static final String XL_PLEASE_WAIT_TITLE = "PLEASE WAIT";
  private static final String XL_SENDING_SMS_TEXT = "Sending SMS to";
  private static final String XL_SENDING_EMAIL = "Sending email!";
  private static final String XL_PHONE_NUMBER_TITLE = "PHONE #";
  private static final String XL_SEND_EMAIL_TITLE = "SEND EMAIL:";
  private static final String XL_TO_TEXT = "To";
  private static final String XL_FROM_TEXT = "From (optional)";
  private static final String XL_TELL_A_FRIEND_TITLE = "TELL A FRIEND";
  private static final String XL_SMS_SENT_TEXT = "SMS sent!";
  private static final String XL_SMS_NOT_SENT_TEXT = "SMS not sent.";
  private static final String XL_ERROR_TEXT = "Error:";
  private static final String XL_ERROR_TITLE = "ERROR";
  private static final String XL_SORRY_ERROR_TEXT = "Sorry, an error has occurred. Please try again later.";
  /**
   * commandAction compares commands by identity, so each screen must add these same instances.
   */
  public static final Command CMD_OK = new Command("OK", Command.OK, 0);
  public static final Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);
  /**
   * Order matters, because commandAction looks choices up by the selected index. The exit-time
   * menu starts with Exit and has no Start.
   */
  private static final String[] START_MAIN_MENU_CHOICES = { "Start", "Rate It [link]", "Tell-A-Friend", "More Free Games", "More Free Apps", "Cool Stuff [link]", "Latest Version? [link]", "Exit" };
  private static final String[] END_MAIN_MENU_CHOICES = { "Exit", "Rate It [link]", "Tell-A-Friend", "More Free Games", "More Free Apps", "Cool Stuff [link]", "Latest Version? [link]" };
  private static final String[] TELL_A_FRIEND_MENU_CHOICES = { "Send SMS", "Send Email", "Back" };
  /**
   * Shared by the games and apps lists. Entries 0 to 5 pick the same index in GAMES_MENU_URLS or
   * APPS_MENU_URLS, and Back, the last entry, has no URL.
   */
  private static final String[] GAMES_MENU_CHOICES = { "Featured [link]", "New [link]", "Top Rated [link]", "Most Popular [link]", "By Category [link]", "Search [link]", "Back" };
  private static final String[] GAMES_MENU_URLS = { "/wapdir/Applications/Games/?sort=Featured", "/wapdir/Applications/Games/?sort=New", "/wapdir/Applications/Games/?sort=Rating", "/wapdir/Applications/Games/?sort=Popularity", "/wap/filters.html?ptype=Application&rcat=Games", "/wap/index.html?gnor=search" };
  private static final String[] APPS_MENU_URLS = { "/wapdir/Applications/Apps/?sort=Featured", "/wapdir/Applications/Apps/?sort=New", "/wapdir/Applications/Apps/?sort=Rating", "/wapdir/Applications/Apps/?sort=Popularity", "/wap/filters.html?ptype=Application&rcat=Apps", "/wap/index.html?gnor=search" };
  /**
   * Holds one of the constants below.
   */
  private int _state;
  private static final int INITIAL_STATE = 0;
  private static final int ERROR_STATE = 1;
  private static final int MENU_STATE = 2;
  private static final int SMS_WAIT_STATE = 3;
  private static final int ENTER_SMS_NUMBER_STATE = 4;
  private static final int ENTER_EMAIL_STATE = 5;
  private static final int GAMES_MENU_STATE = 6;
  private static final int APPS_MENU_STATE = 7;
  private static final int TELL_A_FRIEND_MENU_STATE = 8;
  private MIDlet _midlet;
  private String _mr_server;
  /**
   * -1 until a record is known; saveRecordStore then adds a record and reuses its id on later
   * saves.
   */
  private int _recordId;
  /**
   * Install id read from storage or created on first run; sent as kuid on most links and in the
   * SMS text.
   */
  private String _kuid;
  /**
   * Last non-blank From address; it is stored with the record and used to prefill the email form.
   */
  private String _thisEmail;
  /**
   * Flag read from storage; _thisTerminationNormal is the value written, and it stays false until
   * saveExit sets it.
   */
  private boolean _lastTerminationNormal;
  private boolean _thisTerminationNormal;
  /**
   * Shown as an alert by the next showScreen call.
   */
  private String _alertString;
  private Image _alertImage;
  /**
   * Used by the static mr_ methods; saveExit sets it back to null, so a later mr_startApp builds a
   * new instance.
   */
  private static MobileRated _mobileRated = null;
  /**
   * When true, show uses the exit-time menu instead of the start-up one.
   */
  private boolean _endAfterExit;
  private String _smsNumber;
  /**
   * Cleared when the user leaves the wait screen, so run then shows no result.
   */
  private boolean _waitingForSms;
  public int _productId = 13847;
  public int _instanceId = 157619;

	/**
	 * Returns 1 after creating the instance and showing its menu, or 2 with no effect when an
	 * instance already exists.
	 */
	public static int mr_startApp(MIDlet pMidlet) {
		if (_mobileRated == null) {
			_mobileRated = new MobileRated(pMidlet);
			_mobileRated._endAfterExit = false;
			_mobileRated.show();
			return 1;
		}
		return 2;
	}

  /**
   * A conditional request shows the exit-time menu and returns true; an unconditional one returns
   * false and changes nothing. Needs an instance from mr_startApp.
   */
  public static boolean mr_destroyApp(boolean pUnconditional)
  {
    if (!pUnconditional) {
      _mobileRated._endAfterExit = true;
      _mobileRated.show();
      return true;
    }

    if (!pUnconditional) {
      _mobileRated.saveExit();
    }

    return false;
  }

  /**
   * Always shows the exit-time menu and returns true.
   */
  public static boolean mr_notifyDestroyed()
  {
    _mobileRated._endAfterExit = true;
    _mobileRated.show();
    return true;
  }

  public void removed_callStartApp() {
  }

  public void removed_callDestroyApp2(boolean pUnconditional) {
  }

  /**
   * Reads stored state, then, if the last run ended normally, writes false at once, so the stored
   * flag stays false until saveExit writes true. Storage errors are only printed.
   */
  public MobileRated(MIDlet pMidlet)
  {
    _state = INITIAL_STATE;
    _recordId = -1;
    _kuid = new String("");
    _thisEmail = new String("");
    _lastTerminationNormal = true;
    _thisTerminationNormal = false;
    _endAfterExit = false;
    _waitingForSms = false;
    _midlet = pMidlet;

    _mr_server = "http://www.mobilerated.com";

    try {
      readRecordStore();

      if (_lastTerminationNormal) {
        _thisTerminationNormal = false;
        saveRecordStore();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Also resets _state to MENU_STATE, so the next command is read as a main-menu choice.
   */
  public final void show() {
    _state = MENU_STATE;
    List list = null;
    if (_endAfterExit)
      list = new List("MobileRated", List.IMPLICIT, END_MAIN_MENU_CHOICES, null);
    else {
      list = new List("MobileRated", List.IMPLICIT, START_MAIN_MENU_CHOICES, null);
    }
    showScreen(list);
  }
  /**
   * Writes the clean-exit flag and drops the static instance; callers follow with notifyDestroyed.
   * A failed save is printed, and the instance is dropped anyway.
   */
  private final void saveExit() {
    _thisTerminationNormal = true;
    try {
      saveRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    _mobileRated = null;
  }

  /**
   * Layout is a boolean followed by two UTF strings, in the order readRecordStore reads them, so
   * both sides must change together. The store is created if absent and is closed even when
   * writing fails.
   */
  public final void saveRecordStore() throws Exception {
    ByteArrayOutputStream byteStream = null;
    DataOutputStream dataStream = null;
    RecordStore recordStore = null;
    try {
      byte[] data = null;

      byteStream = new ByteArrayOutputStream();
      dataStream = new DataOutputStream(byteStream);

      dataStream.writeBoolean(_thisTerminationNormal);
      dataStream.writeUTF(_kuid);
      dataStream.writeUTF(_thisEmail);

      data = byteStream.toByteArray();

      byteStream.close();
      dataStream.close();

      recordStore = RecordStore.openRecordStore("kal_mr16", true);

      if (_recordId == -1)
        _recordId = recordStore.addRecord(data, 0, data.length);
      else
        recordStore.setRecord(_recordId, data, 0, data.length);
    }
    finally
    {
      try {
        if (recordStore != null)
          recordStore.closeRecordStore();
      } catch (RecordStoreException ignored) {
      }
    }
  }

  /**
   * Loads the first record the enumeration yields. A missing store, or one with no record, ends in
   * the not-found branch, which creates a kuid and saves, so this method also makes the first
   * record.
   */
  public final void readRecordStore()
    throws Exception
  {
    ByteArrayInputStream byteStream = null;
    DataInputStream dataStream = null;
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore("kal_mr16", false);

      RecordEnumeration records = recordStore.enumerateRecords(null, null, false);

      if (records.numRecords() > 0) {
        _recordId = records.nextRecordId();
        byteStream = new ByteArrayInputStream(recordStore.getRecord(_recordId));

        dataStream = new DataInputStream(byteStream);

        _lastTerminationNormal = dataStream.readBoolean();
        _kuid = dataStream.readUTF();
        _thisEmail = dataStream.readUTF();
      } else {
        // a store without a record is a first run too
        throw new RecordStoreNotFoundException();
      }

      byteStream.close();
      dataStream.close();
    } catch (RecordStoreNotFoundException notFound) {
      // first run: create a new install id and store it
      _kuid = new StringBuffer().append("").append(System.currentTimeMillis()).append("-").append(new Random().nextInt() % 9999).toString();

      saveRecordStore();
    } finally {
      try {
        if (recordStore != null)
          recordStore.closeRecordStore();
      }
      catch (RecordStoreException ignored) {
      }
    }
  }

  /**
   * Dispatches on _state, not on which screen sent the command; any exception switches to the
   * error screen.
   */
  public final void commandAction(Command pCommand, Displayable pDisplayable)
  {
    try {
      if (_state == INITIAL_STATE) {
        show();
      }
      else if (_state == ERROR_STATE) {
        callDestroyApp2(true);
      }
      else if (_state == MENU_STATE) {
        if (pCommand == List.SELECT_COMMAND) {
          String choice = null;
          if (_endAfterExit) {
            // Choices are compared with == below; this matches because the menu arrays and the
            // literals are the same interned string constants.
            choice = END_MAIN_MENU_CHOICES[((List)pDisplayable).getSelectedIndex()];
          }
          else {
            choice = START_MAIN_MENU_CHOICES[((List)pDisplayable).getSelectedIndex()];
          }

          if (choice == "Latest Version? [link]") {
            // The path holds the product id; the query holds the source tag, the instance id and
            // kuid.
            String url = new StringBuffer().append(_mr_server).append("/wapdir/Application/").append(_productId).append("/").append("?src=check_latest&referrer_inst_id=").append(_instanceId).append("&kuid=").append(_kuid).toString();

            // true means the platform needs the app to exit before it can handle the request, so
            // state is saved and the app ends; on false the menu stays up.
            if (_midlet.platformRequest(url)) {
              saveExit();
              _midlet.notifyDestroyed();
            }
          }
          else if ((choice == "More Free Games") || (choice == "More Free Apps"))
          {
            String title;
            if (choice == "More Free Games") {
              _state = GAMES_MENU_STATE;
              title = "Free Games";
            }
            else {
              _state = APPS_MENU_STATE;
              title = "Free Apps";
            }

            // Games and apps share one choice list; only _state decides which URL table is used
            // later.
            List list = new List(title, List.IMPLICIT, GAMES_MENU_CHOICES, null);
            showScreen(list);
          }
          else if (choice == "Rate It [link]") {
            String url = new StringBuffer().append(_mr_server).append("/wap/review_edit.html?product_id=").append(_productId).append("&instance_id=").append(_instanceId).toString();

            if (_midlet.platformRequest(url)) {
              saveExit();
              _midlet.notifyDestroyed();
            }
          }
          else if (choice == "Cool Stuff [link]") {
            String url = new StringBuffer().append(_mr_server).append("/wap/other.html?referrer_inst_id=").append(_instanceId).append("&kuid=").append(_kuid).toString();

            if (_midlet.platformRequest(url)) {
              saveExit();
              _midlet.notifyDestroyed();
            }
          }
          else if (choice == "Tell-A-Friend") {
            showTellAFriendMenu();
          }
          else if (choice == "Start") {
            callStartApp();
          }
          else if (choice == "Exit") {
            // Exit from either menu saves the clean-exit flag before ending.
            saveExit();
            _midlet.notifyDestroyed();
          }
        }

      }
      else if (_state == TELL_A_FRIEND_MENU_STATE)
      {
        if (pCommand == List.SELECT_COMMAND) {
          // Send SMS and Send Email open entry screens; the remaining choice, Back, returns to the
          // main menu.
          String choice = TELL_A_FRIEND_MENU_CHOICES[((List)pDisplayable).getSelectedIndex()];

          if (choice == "Send SMS")
            showTellAFriendSmsScreen();
          else if (choice == "Send Email") {
            showTellAFriendEmailScreen();
          }
          else
            show();
        }
      }
      else if ((_state == GAMES_MENU_STATE) || (_state == APPS_MENU_STATE)) {
        if (pCommand == List.SELECT_COMMAND) {
          String choice = GAMES_MENU_CHOICES[((List)pDisplayable).getSelectedIndex()];

          // Back is the last choice, so the URL tables are never indexed with its position.
          if (choice == "Back") {
            show();
          }
          else {
            String url = _mr_server;
            if (_state == GAMES_MENU_STATE)
              url = new StringBuffer().append(url).append(GAMES_MENU_URLS[((List)pDisplayable).getSelectedIndex()]).toString();
            else {
              url = new StringBuffer().append(url).append(APPS_MENU_URLS[((List)pDisplayable).getSelectedIndex()]).toString();
            }

            // Each table entry already has a query string, so the extra parameters are joined with
            // '&'.
            String pageUrl = new StringBuffer().append(url).append("&referrer_inst_id=").append(_instanceId).append("&kuid=").append(_kuid).toString();

            if (_midlet.platformRequest(pageUrl)) {
              saveExit();
              _midlet.notifyDestroyed();
            }
          }
        }
      }
      else if (_state == ENTER_SMS_NUMBER_STATE) {
        // The only other command on this screen is Cancel, which returns to the main menu.
        if (pCommand == CMD_OK) {
          TextBox textBox = (TextBox)pDisplayable;
          _smsNumber = textBox.getString();
          // _state must be set before the thread starts, because run sends only while it is
          // SMS_WAIT_STATE.
          _state = SMS_WAIT_STATE;

          Form form = new Form("PLEASE WAIT");
          form.append(new StringBuffer().append("Sending SMS to ").append(_smsNumber).append("...").toString());

          form.addCommand(CMD_CANCEL);
          showScreen(form);
          _waitingForSms = true;
          new Thread(this).start();
        } else {
          show();
        }
      } else if (_state == ENTER_EMAIL_STATE) {
        if (pCommand == CMD_OK) {
          Form form = (Form)pDisplayable;
          // Relies on the append order in showTellAFriendEmailScreen: To at index 0, From at 1.
          TextField toField = (TextField)form.get(0);
          TextField fromField = (TextField)form.get(1);

          // A blank To address leaves the form showing, with no feedback.
          if (toField.getString().trim().length() > 0) {
            String url = new StringBuffer().append(_mr_server).append("/wap/email.html?to=").append(toField.getString().trim()).toString();

            if (fromField.getString().trim().length() > 0) {
              _thisEmail = fromField.getString().trim();
              url = new StringBuffer().append(url).append("&from=").append(_thisEmail).toString();
            }

            url = new StringBuffer().append(url).append("&referrer_inst_id=").append(_instanceId).append("&kuid=").append(_kuid).toString();

            if (_midlet.platformRequest(url)) {
              saveExit();
              _midlet.notifyDestroyed();
              return;
            }

            // false means no exit is needed, so the From address is saved now and the menu returns
            // with an alert.
            saveRecordStore();

            _alertString = "Sending email!";
            show();
          }
        }
        else {
          show();
        }
      }
      else if (_state == SMS_WAIT_STATE) {
        // Any command during the wait, which can only be Cancel, hides the result of the send; the
        // thread still finishes.
        _waitingForSms = false;
        show();
      }
      else
      {
        show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      showErrorScreen(ex);
    }
  }

  private final void showTellAFriendSmsScreen() {
    _state = ENTER_SMS_NUMBER_STATE;
    // 20 characters.
    TextBox tbox = new TextBox("PHONE #", "", 20, TextField.PHONENUMBER);

    tbox.addCommand(CMD_OK);
    tbox.addCommand(CMD_CANCEL);

    showScreen(tbox);
  }

  private final void showTellAFriendEmailScreen()
  {
    _state = ENTER_EMAIL_STATE;

    Form form = new Form("SEND EMAIL:");
    // 50 characters.
    TextField toField = new TextField("To", "", 50, TextField.EMAILADDR);

    form.append(toField);

    // Prefilled with the stored sender address, which is empty on first run.
    TextField fromField = new TextField("From (optional)", _thisEmail, 50, TextField.EMAILADDR);

    form.append(fromField);

    form.addCommand(CMD_OK);
    form.addCommand(CMD_CANCEL);

    showScreen(form);
  }

  private final void showTellAFriendMenu()
  {
    _state = TELL_A_FRIEND_MENU_STATE;
    List list = new List("TELL A FRIEND", List.IMPLICIT, TELL_A_FRIEND_MENU_CHOICES, null);
    list.setFitPolicy(Choice.TEXT_WRAP_ON);
    showScreen(list);
  }

  public void run() {
    if (_state == SMS_WAIT_STATE) {
      try {
        String address = new StringBuffer().append("sms://+").append(_smsNumber).toString();
        MessageConnection messageConnection = (MessageConnection)Connector.open(address);
        try {
          TextMessage textMessage = (TextMessage)messageConnection.newMessage("text");
          String text = new StringBuffer().append(_mr_server).append("/wapdir/Application/").append(_productId).append("/").append("?src=sms_friend&referrer_inst_id=").append(_instanceId).append("&kuid=").append(_kuid).toString();

          textMessage.setPayloadText(text);

          messageConnection.send(textMessage);
        } finally {
          messageConnection.close();
        }
        // Skipped when the user has cancelled, so no alert appears over a screen they have left.
        if (_waitingForSms) {
          _alertString = "SMS sent!";
          show();
        }
      } catch (Exception ex) {
        if (_waitingForSms) {
          // e.g. an exception message of timeout gives SMS not sent., a line break, then Error:
          // timeout.
          _alertString = new StringBuffer().append("SMS not sent.\nError: ").append(ex.getMessage()).toString();

          show();
        }
      }
    }
  }

  /**
   * OK on this form ends the app, because commandAction maps ERROR_STATE to callDestroyApp2(true).
   */
  private final void showErrorScreen(Exception pException) {
    _state = ERROR_STATE;
    pException.printStackTrace();
    Form form = new Form("ERROR");
    form.append("Sorry, an error has occurred. Please try again later.");
    form.addCommand(CMD_OK);
    showScreen(form);
  }

  /**
   * Every screen passes through here so its commands reach commandAction; with a pending alert,
   * the alert shows first and pDisplayable follows once it is dismissed.
   */
  private final void showScreen(Displayable pDisplayable) {
    pDisplayable.setCommandListener(this);

    if (_alertString == null)
      Display.getDisplay(_midlet).setCurrent(pDisplayable);
    else {
      Alert alert = new Alert("MobileRated", _alertString, _alertImage, null);

      // The user must dismiss the message. It is shown once and then cleared so later screens
      // carry no alert.
      alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(_midlet).setCurrent(alert, pDisplayable);
      _alertString = null;
      _alertImage = null;
    }
  }

	/**
	 * Requires _midlet to be an HG; old_con is called before old_sa.
	 */
	public final void callStartApp() throws MIDletStateChangeException {
		((HG)_midlet).old_con();
		((HG)_midlet).old_sa();
	}

	/**
	 * Also requires an HG midlet.
	 */
	public final void callDestroyApp2(boolean pUnconditional) {
		((HG)_midlet).destroyApp2(pUnconditional);
	}
}
