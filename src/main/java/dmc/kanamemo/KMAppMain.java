/*
 * Builds the about, romaji input and settings forms once in the constructor, after loading a
 * locale class chosen by name and creating a trainer whose saved state is then restored. startApp
 * creates the full-screen canvas only on its first call. After that, control passes back and
 * forth: SwitchForm puts a form on screen, and commandAction applies that form's result to the
 * trainer and returns to the canvas. Commands are told apart by the action id each ActionCommand
 * carries, not by their labels. DoRomajiInput reads the canvas width, so it only works once
 * startApp has run.
 */
package dmc.kanamemo;

import dmc.kanamemo.locale.KMLocale_en;
import dmc.kanamemo.locale.LocaleStrings;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class KMAppMain extends MIDlet implements CommandListener {
	private KanaTrainer trainer;
	private LocaleStrings locale;
	private Display display;
	/**
	 * Guards startApp, which the platform can call again when the MIDlet resumes; without it a
	 * resume would build a second canvas and restart the screen.
	 */
	private boolean started = false;
	
	public static final String APPNAME = "KanaMemo J2M";
	public static final String CODENAME = "Tsugumi";
	public static final String VERSION = "0.5M-r350";
	public static final String VERDATE = "18/09/2010";
	
	private KanaCanvas canvas;
	
	/**
	 * Ids accepted by SwitchForm; any other value leaves the current screen unchanged.
	 */
	public static final int DISP_OPTIONS = 0;
	public static final int DISP_ABOUT = 1;
	public static final int DISP_INPUT = 2;
	
	private Form settingsForm;
	private ChoiceGroup modeGroup;
	private Gauge firstGauge, secondGauge;
	private ChoiceGroup flagsGroup;
	private StringItem progressItem;
	private Form inputForm;
	private TextField inputField;
	private Form aboutForm;
	private Image iconImage;
	private StringItem titleItem;
	private StringItem totalRamItem;
	private StringItem freeRamItem;
	
	public KMAppMain() {
		//Load locale
		try {
			// The locale class is found by naming convention: the prefix plus a code, for example
			// a device locale of "en-US" is cut to "en" and loads KMLocale_en. A "Default-Locale"
			// application property overrides the device locale.
			String prefix = "dmc.kanamemo.locale.KMLocale_";
			String name;
			
			if ((name = getAppProperty("Default-Locale")) != null) 
				name = prefix + name;
			else
				name = prefix + System.getProperty("microedition.locale").substring(0,2);
			// The named class must have a public no-argument constructor and implement
			// LocaleStrings; a class that does not is caught by the generic handler below.
			locale = (LocaleStrings) Class.forName(name).newInstance();
		} catch (ClassNotFoundException e) {
			// No class exists for that locale code, so English is used.
			locale = new KMLocale_en();
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, such as a device with no locale, falls back to English too.
			locale = new KMLocale_en();
		}
		
		//Init trainer
		trainer = new KanaTrainer(locale);
		
		//About form
		aboutForm = new Form(locale.GetUILabel(35));
		try {
			// A missing icon is only logged; construction carries on.
			iconImage = Image.createImage("/dmc/kanamemo/media/icon.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		aboutForm.append(iconImage);
		
		titleItem = new StringItem(null,APPNAME + "\n");
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		titleItem.setFont(font);
		// Keeps the bold title on a line of its own, above the version text.
		titleItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		aboutForm.append(titleItem);
		
		aboutForm.append(locale.GetUILabel(16) + " " + VERSION + 
			" ("+ CODENAME + ")\n");
		aboutForm.append(VERDATE + "\n\n");
		aboutForm.append(locale.GetUILabel(38) + ":\n");
		aboutForm.append("(C)2006 Jane Doe (jd)\n");
		aboutForm.append("http://www.original-author.example/\n\n");
		aboutForm.append(locale.GetUILabel(37) + ": \n");
		aboutForm.append("(C)2010 John Smith\n");
		aboutForm.append("<jsmith@mail.example>\n");
		aboutForm.append("http://www.dev-site.example/\n");
		aboutForm.append("(C)2010 Sample Apps Inc.\n\n");
		aboutForm.append("Kana pics: DejaVu Sans\n");
		aboutForm.append("(Inkscape/pngcrush)\n\n");
		// Placeholder texts; SwitchForm overwrites both with current memory figures each time the
		// about form is shown.
		totalRamItem = new StringItem("","IDM_TOTALRAM\n");
		freeRamItem = new StringItem("","IDM_FREERAM\n");
		aboutForm.append(totalRamItem);
		aboutForm.append(freeRamItem);
		// Action id 4 has no case in commandAction, so this command only returns to the canvas.
		Command aboutBackCommand = new ActionCommand(locale.GetUILabel(36),
			Command.BACK,0,4);
		aboutForm.addCommand(aboutBackCommand);
		aboutForm.setCommandListener(this);
		
		//Input form
		inputForm = new Form(locale.GetUILabel(13));
		// Holds at most 3 characters, and NON_PREDICTIVE stops the phone's dictionary from
		// rewriting romaji.
		inputField = new TextField(locale.GetUILabel(32) + ":",
			"",3,TextField.NON_PREDICTIVE);
		// Id 2 submits the answer in commandAction; id 3, below, has no case and just returns to
		// the canvas.
		Command inputOkCommand = new ActionCommand(locale.GetUILabel(14),
			Command.OK,0,2);
		Command inputBackCommand = new ActionCommand(locale.GetUILabel(1),
			Command.CANCEL,0,3);
		inputForm.addCommand(inputOkCommand);
		inputForm.addCommand(inputBackCommand);
		inputForm.setCommandListener(this);
		
		//Settings form
		settingsForm = new Form(locale.GetUILabel(8));
		// The order of these choices is a contract: index 0 means only the first set, 1 only the
		// second, 2 both. ReloadSettings and commandAction both depend on it.
		modeGroup = new ChoiceGroup(locale.GetUILabel(33),
			Choice.EXCLUSIVE);
		modeGroup.append(locale.GetUILabel(3),null);
		modeGroup.append(locale.GetUILabel(4),null);
		modeGroup.append(locale.GetUILabel(10),null);
		settingsForm.append(modeGroup);
		progressItem = new StringItem(locale.GetUILabel(9),"");
		// Each gauge runs from 0 to the number of levels its set has, starting at 1.
		firstGauge = new Gauge(locale.GetUILabel(3),true,
			trainer.kanaTable.getMaxLength(0),1);
		secondGauge = new Gauge(locale.GetUILabel(4),true,
			trainer.kanaTable.getMaxLength(1),1);
		settingsForm.append(progressItem);
		settingsForm.append(firstGauge);
		settingsForm.append(secondGauge);
		flagsGroup = new ChoiceGroup(locale.GetUILabel(11),
			Choice.MULTIPLE);
		flagsGroup.append(locale.GetUILabel(12),null);
		settingsForm.append(flagsGroup);
		// Id 0 copies the form into the trainer; id 1 cancels, because it has no case in
		// commandAction.
		Command settingsOkCommand = new ActionCommand(locale.GetUILabel(0),
				Command.OK,0,0);
			Command settingsBackCommand = new ActionCommand(locale.GetUILabel(1),
				Command.CANCEL,0,1);
		settingsForm.addCommand(settingsOkCommand);
		settingsForm.addCommand(settingsBackCommand);
		settingsForm.setCommandListener(this);
		
		//Reset and load state
		trainer.reset();
		trainer.loadState();
	}
	
	/**
	 * Rebuilds the input form for each question: it drops the previous image and field, adds the
	 * new kana sized to the canvas width, and re-adds the emptied field. The canvas must already
	 * exist.
	 */
	public void DoRomajiInput(Image kanaImage) {
		inputForm.deleteAll();
		inputForm.append(new KanaImageItem(kanaImage,canvas.getWidth()));
		inputField.setString("");
		inputForm.append(inputField);
	}
	
	/**
	 * Copies trainer state into the widgets, so edits made on a cancelled form are discarded the
	 * next time it opens. Both sets enabled selects mode 2, only the first selects 0, and anything
	 * else selects 1.
	 */
	public void ReloadSettings() {
		firstGauge.setValue(trainer.levels[0]);
		secondGauge.setValue(trainer.levels[1]);
		if (trainer.setEnabled[0] && trainer.setEnabled[1])
			modeGroup.setSelectedIndex(2,true);
		else if (trainer.setEnabled[0])
			modeGroup.setSelectedIndex(0,true);
		else
			modeGroup.setSelectedIndex(1,true);
		flagsGroup.setSelectedIndex(0,trainer.hintEnabled);
	}
	
	public void SwitchForm(int displayID) {
		switch(displayID) {
			case DISP_OPTIONS:
				ReloadSettings();
				display.setCurrent(settingsForm);
			break;
			case DISP_INPUT:
				display.setCurrent(inputForm);
			break;
			case DISP_ABOUT:
				// Memory is sampled when the form opens, so the figures are only as current as the
				// last visit.
				Runtime runtime = Runtime.getRuntime();
				totalRamItem.setText(locale.FormatMessage(39,
					runtime.totalMemory() + "") + "\n");
				freeRamItem.setText(locale.FormatMessage(40,
					runtime.freeMemory() + "") + "\n");
				display.setCurrent(aboutForm);
		}
	}

	protected void startApp() {
		if (!started) {
			//Setup display
			display = Display.getDisplay(this);
			canvas = new KanaCanvas(display,trainer,this,locale);
			canvas.setScreen(0);
			canvas.setFullScreenMode(true);
			started = true;
			display.setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}
	
	/**
	 * The cast holds because every command this class registers is an ActionCommand.
	 */
	public void commandAction(Command cmd, Displayable disp) {
		ActionCommand acmd = (ActionCommand) cmd;
		switch (acmd.getActionId()) {
			case 0:
				int mode = modeGroup.getSelectedIndex();
				// Mode 2 enables both sets; modes 0 and 1 enable one each. The trainer re-picks a
				// kana only when a flag actually changes.
				trainer.setSetEnabled(0,mode == 0 || mode == 2);
				trainer.setSetEnabled(1,mode == 1 || mode == 2);
				
				int v1 = firstGauge.getValue();
				int v2 = secondGauge.getValue();
				// A gauge can be dragged to 0, but each set keeps at least level 1 so it always
				// has kana to ask.
				if (v1 < 1) v1 = 1;
				if (v2 < 1) v2 = 1;
				trainer.setLevel(0,v1);
				trainer.setLevel(1,v2);
				
				boolean[] flags = new boolean[1];
				// The single flag is the hint option appended to flagsGroup.
				flagsGroup.getSelectedFlags(flags);
				trainer.hintEnabled = flags[0];
			break;
			case 2:
				String answer = inputField.getString();
				// Lowercased and trimmed so that "KA " matches "ka". An empty answer is not
				// scored; the canvas simply comes back.
				answer = answer.toLowerCase().trim();
				if (answer.length() > 0) {
					trainer.submitAnswer(answer);
					// The canvas is switched to screen 2 only after the trainer has updated its
					// state, so what it shows reflects the new answer.
					canvas.setScreen(2);
				}
		}
		// Every command, including back and cancel, ends on the canvas.
		display.setCurrent(canvas);
	}
}
