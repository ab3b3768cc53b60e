package dmc.kanamemo;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;

/**
 * Starts KMAppMain as MicroEmulator's headless mode does (--rms memory) and uses it as a person
 * does: the device's keys, the soft commands of the current form, and what the screen shows. The
 * MIDlet's classes come from the emulator's MIDlet class loader, so its own state is read by
 * reflection.
 */
final class Phone {
	static final String STORE = "KanaMemoJ2M.usr";

	/** A default phone that counts the pulses of its vibrator. */
	public static final class Vibrator extends J2SEDevice {
		static int pulses;

		public boolean vibrate(int duration) {
			pulses++;
			return true;
		}
	}

	/** Keeps what a paint draws: its strings and images, in order. */
	static final class Screen extends Graphics {
		final List<Object> shown = new ArrayList<Object>();

		public void setColor(int rgb) {}
		public void setColor(int r, int g, int b) {}
		public void setFont(Font font) {}
		public void fillRect(int x, int y, int w, int h) {}
		public void drawRect(int x, int y, int w, int h) {}
		public void drawLine(int x1, int y1, int x2, int y2) {}
		public void drawString(String s, int x, int y, int anchor) { shown.add(s); }
		public void drawImage(Image img, int x, int y, int anchor) { shown.add(img); }
	}

	MIDlet midlet;
	Screen screen;

	Phone(String locale, String... args) throws Exception {
		Logger.removeAllAppenders();
		// The emulator keeps its device from one start to the next: each phone gets a new one.
		Field device = DeviceFactory.class.getDeclaredField("device");
		device.setAccessible(true);
		device.set(null, null);
		MIDletSystemProperties.setProperty("microedition.locale", locale);
		List<String> all = new ArrayList<String>(Arrays.asList("--rms", "memory", "-d", Vibrator.class.getName()));
		all.addAll(Arrays.asList(args));
		all.add(KMAppMain.class.getName());
		Headless.main(all.toArray(new String[0]));
		started();
	}

	/** Starts the MIDlet again in the same emulator, with its record stores. */
	void restart() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		started();
	}

	private void started() throws Exception {
		midlet = MIDletBridge.getCurrentMIDlet();
		paint();
	}

	Display display() {
		return Display.getDisplay(midlet);
	}

	Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the emulator's event queue has done what is in it, and what that queued. */
	void settle() throws Exception {
		for (int round = 0; round < 2; round++) {
			final CountDownLatch done = new CountDownLatch(1);
			display().callSerially(new Runnable() {
				public void run() { done.countDown(); }
			});
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
	}

	/** Paints the current screen as the phone does, and returns what it drew. */
	List<Object> paint() throws Exception {
		settle();
		screen = new Screen();
		if (current() instanceof Canvas)
			access().paint(screen);
		return screen.shown;
	}

	/** Presses a key and returns what the screen then shows. */
	List<Object> key(int keyCode) throws Exception {
		access().keyPressed(keyCode);
		return paint();
	}

	/** Presses the select key. */
	List<Object> ok() throws Exception {
		return key(((Canvas) current()).getKeyCode(Canvas.FIRE));
	}

	/** Types into the answer form's field. */
	void type(String text) {
		((TextField) ((Form) current()).get(1)).setString(text);
	}

	List<Command> commands() throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return new ArrayList<Command>((Vector<Command>) commands.invoke(current()));
	}

	/** Selects the current form's command with this label. */
	List<Object> command(String label) throws Exception {
		for (Command cmd : commands())
			if (cmd.getLabel().equals(label)) {
				access().commandAction(cmd, current());
				return paint();
			}
		throw new AssertionError("no command " + label);
	}

	/** Answers the question on screen: OK, then the typed text and Enter. */
	List<Object> answer(String text) throws Exception {
		ok();
		type(text);
		return command("Enter");
	}

	private DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A field of the trainer, such as "levels" or "currentKana". */
	Object trainer(String name) throws Exception {
		return get(get(midlet, "trainer"), name);
	}

	String romaji() throws Exception {
		return (String) get(trainer("currentKana"), "romaji");
	}

	static Object get(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** The picture of a resource, as ARGB pixels. */
	static int[] pixels(Image img) {
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return rgb;
	}

	static int[] pixels(String resource) throws Exception {
		return pixels(Image.createImage(resource));
	}

	/** The pixels of the first image on the screen. */
	int[] picture() {
		for (Object o : screen.shown)
			if (o instanceof Image) return pixels((Image) o);
		return null;
	}

	/** The record that KanaTrainer saved last. */
	static byte[] record() throws Exception {
		RecordStore store = RecordStore.openRecordStore(STORE, true);
		try {
			return store.getNumRecords() == 0 ? null : store.enumerateRecords(null, null, true).nextRecord();
		} finally {
			store.closeRecordStore();
		}
	}

	/** The scores of one set in the saved record. */
	static int[] scores(int set) throws Exception {
		byte[] data = record();
		int pos = 17;
		for (int s = 0; ; s++) {
			byte[] b = new byte[4];
			System.arraycopy(data, pos, b, 0, 4);
			int[] scores = new int[Util.bytesToInt(b)];
			pos += 4;
			for (int i = 0; i < scores.length; i++, pos += 4) {
				System.arraycopy(data, pos, b, 0, 4);
				scores[i] = Util.bytesToInt(b);
			}
			if (s == set) return scores;
		}
	}
}
