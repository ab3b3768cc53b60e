/*
 * Drives each job of KanaMemo end to end through Phone, which starts KMAppMain in a headless
 * emulator with a vibrator that counts pulses. Each test builds a Phone, presses keys or picks
 * form commands, and then checks three things: the strings and images the next paint draws, the
 * trainer's fields read by reflection, and the scores in the record the app saved. Phone.scores
 * reads that saved record, so a score check only holds after a step that saves. The helpers give
 * the expected title lines, a phone already on its first question, and the trainer's levels.
 */
package dmc.kanamemo;

import static dmc.kanamemo.Phone.pixels;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each job of the app, driven through KMAppMain as MicroEmulator's headless mode starts it. */
public class JobsTest {
	/**
	 * A question's picture is PICS, then "hira/" or "kata/", then the kana's romaji and ".png".
	 */
	static final String PICS = "/dmc/kanamemo/kanapics/";

	/**
	 * These are the five strings the title screen draws after its picture, which is item 0 of what
	 * it shows, so tests compare shown.subList(1, 6); only the last one, the prompt, changes with
	 * the language.
	 */
	static List<Object> title(String press) {
		return Arrays.<Object>asList("KanaMemo J2M", "ver. 0.5M-r350", "(Tsugumi)", "18/09/2010", press);
	}

	/** A phone on the first question. */
	static Phone quiz() throws Exception {
		// OK leaves the title for the main menu, and "1: Continue" there opens the first question.
		Phone phone = new Phone("en-GB");
		phone.ok();
		phone.key(Canvas.KEY_NUM1);
		return phone;
	}

	/**
	 * Index 0 holds the hiragana level and index 1 the katakana level, as the settings test shows
	 * with {1, 3} after the katakana gauge was set to 3.
	 */
	static int[] levels(Phone phone) throws Exception {
		return (int[]) phone.trainer("levels");
	}

	@Test
	public void startsOnTitleScreenInDeviceLanguage() throws Exception {
		Phone phone = new Phone("en-US");
		assertTrue(phone.current() instanceof Canvas);
		assertArrayEquals(pixels("/dmc/kanamemo/media/icon_big.png"), phone.picture());
		assertEquals(title("Press OK to continue"), phone.screen.shown.subList(1, 6));
		assertEquals(title("Presiona OK para continuar"), new Phone("es-ES").screen.shown.subList(1, 6));
		// A language without its own strings, such as French, shows the English ones.
		assertEquals(title("Press OK to continue"), new Phone("fr-FR").screen.shown.subList(1, 6));
		// A device that reports no language falls back to English too.
		assertEquals(title("Press OK to continue"), new Phone(null).screen.shown.subList(1, 6));

		// The application property wins over the device language.
		File jad = File.createTempFile("kanamemo", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("Default-Locale: es\n");
		out.close();
		// The JAD sets Default-Locale to es; the Spanish prompt on an en-US device shows that this
		// property wins.
		phone = new Phone("en-US", "--propertiesjad", jad.getPath());
		assertEquals(title("Presiona OK para continuar"), phone.screen.shown.subList(1, 6));
	}

	@Test
	public void okOpensMenuAndZeroReturnsToIt() throws Exception {
		Phone phone = new Phone("en");
		List<Object> menu = phone.ok();
		assertEquals(Arrays.asList("Main menu", "1: Continue", "3: Reset", "7: Settings", "9: About...", "0: Exit"),
			menu.subList(1, 7));
		// From the question, the answer and the hint screens.
		phone.key(Canvas.KEY_NUM1);
		// Zero on the question screen brings back the same menu strings that the OK above drew.
		assertEquals(menu, phone.key(Canvas.KEY_NUM0));
		phone.key(Canvas.KEY_NUM1);
		// A romaji that no kana has leaves the phone on the answer screen, the second place that
		// zero is tried from.
		phone.answer("qq");
		assertEquals(menu, phone.key(Canvas.KEY_NUM0));
		phone.key(Canvas.KEY_NUM1);
		phone.answer("qq");
		// OK on the answer screen after that miss opens the hint screen, the third place.
		phone.ok();
		assertEquals(menu, phone.key(Canvas.KEY_NUM0));
	}

	@Test
	public void questionShowsKanaAndOkOpensAnswerForm() throws Exception {
		Phone phone = quiz();
		// At level 1 only hiragana is enabled, so the first question shows a hira picture named by
		// its romaji.
		assertArrayEquals(pixels(PICS + "hira/" + phone.romaji() + ".png"), phone.picture());
		assertTrue(phone.screen.shown.contains("Identify"));
		assertTrue(phone.screen.shown.contains("Hiragana: Lv.1 - Katakana: N/A"));
		Object picture = phone.screen.shown.get(0);

		phone.ok();
		Form form = (Form) phone.current();
		// The answer form holds the very Image object that the question painted, not a new one.
		assertSame(picture, Phone.get(form.get(0), "image"));
		TextField field = (TextField) form.get(1);
		assertEquals(3, field.getMaxSize());
		assertEquals("", field.getString());
		assertEquals("Enter", phone.commands().get(0).getLabel());
		assertEquals("Cancel", phone.commands().get(1).getLabel());
	}

	@Test
	public void rightAnswerScoresAndMovesOn() throws Exception {
		Phone phone = quiz();
		String kana = phone.romaji();
		// Vibrator.pulses is static and shared by every phone, so only its change is checked.
		int pulses = Phone.Vibrator.pulses;
		// The answer " A " for "a" still counts as right, so answers are trimmed and compared
		// without case.
		List<Object> shown = phone.answer(" " + kana.toUpperCase() + " ");
		assertTrue(shown.toString(), shown.contains("Correct!"));
		assertTrue(shown.toString(), shown.contains("This kana is \"" + kana + "\""));
		// Level 1 holds the five vowels in table order, so "aiueo".indexOf gives a kana's score
		// slot; one right answer from 0 gives 1.
		assertEquals(1, Phone.scores(0)["aiueo".indexOf(kana)]);
		// The answer screen vibrates on its first paint only.
		assertTrue(Phone.Vibrator.pulses > pulses);
		pulses = Phone.Vibrator.pulses;
		phone.paint();
		assertEquals(pulses, Phone.Vibrator.pulses);

		String next = phone.romaji();
		assertNotEquals(kana, next);
		assertTrue(phone.ok().contains("Identify"));
		assertArrayEquals(pixels(PICS + "hira/" + next + ".png"), phone.picture());
	}

	@Test
	public void wrongAnswersPenaliseAndHint() throws Exception {
		Phone phone = quiz();
		// other is a level-1 vowel that differs from the asked kana, so each miss names a real
		// kana.
		String kana = phone.romaji(), other = kana.equals("i") ? "u" : "i";
		// The hint grows one step per miss: the kana is a vowel, then which vowel, then the kana
		// itself, which stays the hint from then on.
		String[] hints = {"This kana is a vowel", "This kana is the vowel \"" + kana + "\"",
			"This kana is \"" + kana + "\"", "This kana is \"" + kana + "\""};
		for (int miss = 0; miss < hints.length; miss++) {
			List<Object> shown = phone.answer(other);
			assertTrue(shown.toString(), shown.contains("Wrong!"));
			assertTrue(shown.toString(), shown.contains("This kana is \"" + other + "\""));
			assertArrayEquals(pixels(PICS + "hira/" + other + ".png"), phone.picture());
			// Both the asked kana and the one the answer named drop to -10 on the first miss and
			// stay there on later misses.
			assertEquals(-10, Phone.scores(0)["aiueo".indexOf(kana)]);
			assertEquals(-10, Phone.scores(0)["aiueo".indexOf(other)]);

			shown = phone.ok();
			assertTrue(shown.toString(), shown.contains("Hint"));
			assertTrue(shown.toString(), shown.contains(hints[miss]));
			// The hint screen shows the asked kana's picture again, and the same kana is asked
			// after it.
			assertArrayEquals(pixels(PICS + "hira/" + kana + ".png"), phone.picture());
			assertTrue(phone.ok().contains("Identify"));
			assertEquals(kana, phone.romaji());
		}

		// A romaji that no kana has, and one that only a katakana has.
		for (String none : new String[] {"qq", "fa"}) {
			// With only hiragana enabled, "fa" is treated like "qq": the answer screen says it
			// does not exist and shows fail.png, and two OKs leave it before the next try.
			List<Object> shown = phone.answer(none);
			assertTrue(shown.toString(), shown.contains("\"" + none + "\" does not exist!"));
			assertArrayEquals(pixels("/dmc/kanamemo/media/fail.png"), phone.picture());
			phone.ok();
			phone.ok();
		}
	}

	@Test
	public void questionMarkGivesUpAndAsksAgain() throws Exception {
		Phone phone = quiz();
		String kana = phone.romaji();
		// A question mark gives up: the answer screen names the kana, its score drops by 2 from 0,
		// and the same kana is asked again.
		List<Object> shown = phone.answer("?");
		assertTrue(shown.toString(), shown.contains("This kana is \"" + kana + "\""));
		assertArrayEquals(pixels(PICS + "hira/" + kana + ".png"), phone.picture());
		assertEquals(-2, Phone.scores(0)["aiueo".indexOf(kana)]);
		assertTrue(phone.ok().contains("Identify"));
		assertEquals(kana, phone.romaji());
	}

	@Test
	public void emptyAnswerOrCancelScoresNothing() throws Exception {
		Phone phone = quiz();
		String kana = phone.romaji();
		// An empty answer goes straight back to the question, with no answer screen.
		assertTrue(phone.answer("").contains("Identify"));
		phone.ok();
		phone.type(kana);
		assertTrue(phone.command("Cancel").contains("Identify"));
		assertEquals(kana, phone.romaji());
		// Neither an empty answer nor Cancel saves, so the record store is still empty.
		assertNull(Phone.record());
	}

	@Test
	public void levelRisesWhenEveryKanaScoresAboveTwo() throws Exception {
		Phone phone = quiz();
		List<Object> shown;
		int answers = 0;
		// Right answers go on until the hiragana level rises, and the loop stops at 300 answers
		// even if the level never rises.
		do {
			shown = phone.answer(phone.romaji());
			phone.ok();
		} while (levels(phone)[0] == 1 && ++answers < 300);
		assertEquals(2, levels(phone)[0]);
		assertTrue(shown.toString(), shown.contains("Level up on Hiragana!"));
		// After the rise, the five vowels score above 2, the next five kana join at 0, and the
		// rest stay out at -100.
		int[] scores = Phone.scores(0);
		for (int i = 0; i < 10; i++)
			assertTrue(i < 5 ? scores[i] > 2 : scores[i] == 0);
		assertEquals(-100, scores[10]);
	}

	@Test
	public void settingsApplyOrCancel() throws Exception {
		Phone phone = quiz();
		phone.key(Canvas.KEY_NUM0);
		phone.key(Canvas.KEY_NUM7);
		Form form = (Form) phone.current();
		// Item 0 picks the enabled sets, items 2 and 3 are the hiragana and katakana level gauges,
		// and item 4 holds the flags, whose first is the hint switch.
		ChoiceGroup sets = (ChoiceGroup) form.get(0), flags = (ChoiceGroup) form.get(4);
		Gauge hiragana = (Gauge) form.get(2), katakana = (Gauge) form.get(3);
		assertEquals(0, sets.getSelectedIndex());
		assertEquals(1, hiragana.getValue());
		assertTrue(flags.isSelected(0));

		sets.setSelectedIndex(2, true);
		hiragana.setValue(5);
		flags.setSelectedIndex(0, false);
		// Cancel discards the edits: the trainer keeps hiragana only at levels 1 and 1, and
		// reopening the form shows the old values.
		phone.command("Cancel");
		assertTrue(Arrays.equals(new boolean[] {true, false}, (boolean[]) phone.trainer("setEnabled")));
		assertArrayEquals(new int[] {1, 1}, levels(phone));
		phone.key(Canvas.KEY_NUM7);
		assertEquals(0, sets.getSelectedIndex());
		assertEquals(1, hiragana.getValue());
		assertTrue(flags.isSelected(0));

		// Choice 1 enables katakana only; a hiragana gauge set to 0 still leaves that level at 1.
		sets.setSelectedIndex(1, true);
		hiragana.setValue(0);
		katakana.setValue(3);
		flags.setSelectedIndex(0, false);
		phone.command("Apply");
		assertTrue(Arrays.equals(new boolean[] {false, true}, (boolean[]) phone.trainer("setEnabled")));
		assertArrayEquals(new int[] {1, 3}, levels(phone));
		assertEquals(Boolean.FALSE, phone.trainer("hintEnabled"));
		// The status line marks the disabled set N/A, and the question shows a kata picture.
		List<Object> shown = phone.key(Canvas.KEY_NUM1);
		assertTrue(shown.toString(), shown.contains("Hiragana: N/A - Katakana: Lv.3"));
		assertArrayEquals(pixels(PICS + "kata/" + phone.romaji() + ".png"), phone.picture());

		// A lower level rules out the current kana.
		while (((Integer) Phone.get(phone.trainer("currentKana"), "rowIndex")).intValue() == 1) {
			phone.answer(phone.romaji());
			phone.ok();
		}
		// At katakana level 3, right answers run until the asked kana's rowIndex is not 1;
		// lowering the level to 1 must then replace that kana with one whose rowIndex is 1.
		phone.key(Canvas.KEY_NUM0);
		phone.key(Canvas.KEY_NUM7);
		katakana.setValue(1);
		phone.command("Apply");
		assertEquals(1, ((Integer) Phone.get(phone.trainer("currentKana"), "rowIndex")).intValue());
	}

	@Test
	public void resetRestoresDefaultsAndSaves() throws Exception {
		Phone phone = quiz();
		// The miss saves a score that differs from the defaults, so the reset has something to
		// restore.
		phone.answer("qq");
		phone.key(Canvas.KEY_NUM0);
		phone.key(Canvas.KEY_NUM7);
		((ChoiceGroup) ((Form) phone.current()).get(0)).setSelectedIndex(2, true);
		((Gauge) ((Form) phone.current()).get(2)).setValue(4);
		phone.command("Apply");

		// Reset in the menu goes straight to a question, with levels, sets and scores back at
		// their defaults.
		assertTrue(phone.key(Canvas.KEY_NUM3).contains("Identify"));
		assertArrayEquals(new int[] {1, 1}, levels(phone));
		assertTrue(Arrays.equals(new boolean[] {true, false}, (boolean[]) phone.trainer("setEnabled")));
		// In the layout that RulesTest.load writes, byte 14 is the hiragana level and byte 16 the
		// hint flag, here 1 and set again.
		assertArrayEquals(new byte[] {1, 0, 1, 1, 1}, Arrays.copyOfRange(Phone.record(), 12, 17));
		int[] scores = Phone.scores(0);
		for (int i = 0; i < scores.length; i++)
			assertEquals(i < 5 ? 0 : -100, scores[i]);
	}

	@Test
	public void aboutShowsCreditsAndMemory() throws Exception {
		Phone phone = new Phone("en");
		List<Object> menu = phone.ok();
		phone.key(Canvas.KEY_NUM9);
		Form about = (Form) phone.current();
		assertEquals("About...", about.getTitle());
		assertEquals("KanaMemo J2M\n", ((StringItem) about.get(1)).getText());
		assertEquals("Version 0.5M-r350 (Tsugumi)\n", ((StringItem) about.get(2)).getText());
		// The last two items report the runtime's memory, so only their form is checked.
		assertTrue(((StringItem) about.get(about.size() - 2)).getText().matches("Total memory: \\d+ bytes\n"));
		assertTrue(((StringItem) about.get(about.size() - 1)).getText().matches("Free memory: \\d+ bytes\n"));
		// Close returns to the same menu that OK opened.
		assertEquals(menu, phone.command("Close"));
	}

	@Test
	public void zeroInMenuExits() throws Exception {
		Phone phone = new Phone("en");
		phone.ok();
		assertNotNull(MIDletBridge.getMIDletContext(phone.midlet));
		// The key goes to the display directly rather than through key(), whose paint would wait
		// on the display of a MIDlet that has exited.
		MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Canvas.KEY_NUM0);
		// Exiting ends asynchronously, so this polls up to 100 times at 50 ms, five seconds in
		// all.
		for (int wait = 0; wait < 100 && MIDletBridge.getMIDletContext(phone.midlet) != null; wait++)
			Thread.sleep(50);
		assertNull(MIDletBridge.getMIDletContext(phone.midlet));
	}

	@Test
	public void progressIsKeptForTheNextStart() throws Exception {
		Phone phone = quiz();
		phone.key(Canvas.KEY_NUM0);
		phone.key(Canvas.KEY_NUM7);
		((ChoiceGroup) ((Form) phone.current()).get(0)).setSelectedIndex(2, true);
		((Gauge) ((Form) phone.current()).get(3)).setValue(2);
		((ChoiceGroup) ((Form) phone.current()).get(4)).setSelectedIndex(0, false);
		// Both sets, katakana at level 2 and hints off are applied, then a give-up saves a score
		// of -2.
		phone.command("Apply");
		phone.key(Canvas.KEY_NUM1);
		phone.answer("?");

		// restart runs the MIDlet again over the same record store, so the values checked below
		// come back from the saved record.
		phone.restart();
		assertArrayEquals(new int[] {1, 2}, levels(phone));
		assertTrue(Arrays.equals(new boolean[] {true, true}, (boolean[]) phone.trainer("setEnabled")));
		assertEquals(Boolean.FALSE, phone.trainer("hintEnabled"));
		// The second give-up adds its penalty to the first one's.
		phone.ok();
		phone.key(Canvas.KEY_NUM1);
		phone.answer("?");
		// Slots at -100 are out of play and skipped; the two give-ups of -2 each sum to -4,
		// whichever set or kana each question came from.
		int sum = 0;
		for (int set = 0; set < 2; set++)
			for (int score : Phone.scores(set))
				sum += score == -100 ? 0 : score;
		assertEquals(-4, sum);
	}

	@Test
	public void smallScreenCannotDraw() throws Exception {
		// On a 100 by 150 screen, the title, menu and question each draw only the small icon and
		// "Can't draw".
		Phone phone = new Phone("en", "--resizableDevice", "100", "150");
		for (int screen = 0; screen < 3; screen++) {
			assertEquals(Arrays.asList("Can't draw"), phone.screen.shown.subList(1, phone.screen.shown.size()));
			assertArrayEquals(pixels("/dmc/kanamemo/media/icon.png"), phone.picture());
			// Title, menu, question.
			if (screen == 0) phone.ok(); else phone.key(Canvas.KEY_NUM1);
		}
	}
}
