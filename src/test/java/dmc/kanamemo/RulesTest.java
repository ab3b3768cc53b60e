/*
 * Checks KanaTrainer's rules directly, without keys or screens, and also checks ObjectList and
 * Util. Each test makes a Phone only so the emulator's record store exists, then builds a
 * KanaTrainer on the English locale. Scores are read back from the record the trainer saves; load
 * writes such a record by hand and has the trainer read it.
 */
package dmc.kanamemo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import dmc.kanamemo.locale.KMLocale_en;
import unnamed.NodeIterator;
import unnamed.ObjectList;

/** The rules the jobs rest on: scores, levels, hints, the saved record, the list and the conversions. */
public class RulesTest {
	KanaTrainer trainer;

	@Before
	public void start() throws Exception {
		new Phone("en"); // its emulator serves the record store
		trainer = new KanaTrainer(new KMLocale_en());
	}

	/**
	 * Finds the current kana's index in the table by identity, which the tests use as its hiragana
	 * score slot.
	 */
	int current() {
		int i = 0;
		while (trainer.kanaTable.getEntry(i) != trainer.currentKana) i++;
		return i;
	}

	/** Saves a record with the hiragana level given and these scores, then loads it. */
	void load(int version, int level, int[] scores) throws Exception {
		// Layout: "kanamemo V" and the version digit, then five bytes with the hiragana level
		// fourth, a flag byte in version 2 only, then each set (hiragana, then katakana) as a
		// 4-byte count followed by 4-byte scores.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("kanamemo V" + version).getBytes());
		out.write(new byte[] {0, 1, 0, (byte) level, 1});
		if (version == 2) out.write(1);
		// Katakana gets its defaults: five kana at 0 and the rest at -100.
		int[] katakana = new int[116];
		for (int i = 0; i < katakana.length; i++) katakana[i] = i < 5 ? 0 : -100;
		for (int[] set : new int[][] {scores, katakana}) {
			out.write(Util.intToBytes(set.length));
			for (int score : set) out.write(Util.intToBytes(score));
		}
		RecordStore store = RecordStore.openRecordStore(Phone.STORE, true);
		// Only one record is kept, so any old one is deleted before adding.
		if (store.getNumRecords() > 0)
			store.deleteRecord(store.enumerateRecords(null, null, true).nextRecordId());
		store.addRecord(out.toByteArray(), 0, out.size());
		store.closeRecordStore();
		trainer.loadState();
	}

	/** Every kana of the hiragana level at this score, the others out. */
	int[] scores(int level, int score) {
		// For example, scores(1, 2) gives the 5 kana of level 1 a score of 2 and the other 111
		// slots -100.
		int[] scores = new int[116];
		for (int i = 0; i < scores.length; i++)
			scores[i] = i < trainer.kanaTable.countEntries(level) ? score : -100;
		return scores;
	}

	@Test
	public void penaltiesStopAtMinusTen() throws Exception {
		int kana = current();
		// "ka" is outside level 1, so only the asked kana pays.
		trainer.submitAnswer("ka");
		assertEquals(-10, Phone.scores(0)[kana]);
		assertEquals(-100, Phone.scores(0)[5]);
		trainer.submitAnswer("a");
		assertEquals(-10, Phone.scores(0)[kana]);
		assertEquals(-10, Phone.scores(0)[0]);
	}

	@Test
	public void levelRisesOnlyWhenEveryKanaScoresAboveTwo() throws Exception {
		// With every kana at 2, one right answer lifts only one of them to 3, so the level stays
		// and the level-up line is empty.
		load(2, 1, scores(1, 2));
		trainer.submitAnswer(trainer.currentKana.romaji);
		assertEquals(1, trainer.levels[0]);
		assertEquals("", trainer.getDisplayStrings()[3]);

		// A right answer at 10 stays at 10.
		load(2, 1, scores(1, 10));
		int kana = current();
		// With every kana at 10, the asked kana stays at its cap of 10 and all are above 2, so
		// hiragana reaches level 2 and slot 5 joins at 0.
		trainer.submitAnswer(trainer.currentKana.romaji);
		assertEquals(2, trainer.levels[0]);
		assertEquals("Level up on Hiragana!", trainer.getDisplayStrings()[3]);
		assertEquals(10, Phone.scores(0)[kana]);
		assertEquals(0, Phone.scores(0)[5]);

		// The last hiragana level has no kana to add.
		load(2, 27, scores(27, 10));
		// At level 27, the last hiragana level, a rise has no kana to add, so the level stays.
		trainer.submitAnswer(trainer.currentKana.romaji);
		assertEquals(27, trainer.levels[0]);
	}

	@Test
	public void hintsNameTheRowThenItsVowelThenTheKana() {
		// Level 2 adds the ka row; right answers run until a kana of that row is asked.
		trainer.setLevel(0, 2);
		while (!trainer.currentKana.rowKey.equals("ka"))
			trainer.submitAnswer(trainer.currentKana.romaji);
		String kana = trainer.currentKana.romaji;
		String[] hints = {"This kana is from the group of \"ka\"",
			"This kana is from the group of \"ka\"_ending with the vowel \"" + kana.charAt(1) + "\"",
			"This kana is \"" + kana + "\""};
		for (int miss = 0; miss < hints.length; miss++) {
			// Each "qq" miss moves the hint one step: the row, then the row and the kana's vowel,
			// then the kana.
			trainer.submitAnswer("qq");
			assertEquals(hints[miss], trainer.getDisplayStrings()[2]);
		}
	}

	@Test
	public void everyKanaHasThePictureTheQuestionLoads() {
		int marked = 0;
		// countEntries(-1) serves here as the size of the whole table.
		for (int i = 0; i < trainer.kanaTable.countEntries(-1); i++) {
			KanaEntry kana = trainer.kanaTable.getEntry(i);
			// ぢ, づ, ぢゃ, ぢゅ and ぢょ share their romaji with the じ row and use the "2" pictures.
			String name = kana.romaji + (KanaTrainer.isConfusable(kana) ? "2" : "") + ".png";
			marked += KanaTrainer.isConfusable(kana) ? 1 : 0;
			// A hiragana picture exists exactly when the kana has a hiragana; every kana has a
			// katakana picture.
			assertEquals(name, kana.hiragana.length() > 0,
				getClass().getResource("/dmc/kanamemo/kanapics/hira/" + name) != null);
			assertNotNull(name, getClass().getResource("/dmc/kanamemo/kanapics/kata/" + name));
		}
		assertEquals(5, marked);
	}

	@Test
	public void savedRecordIsReadBack() throws Exception {
		trainer.setSetEnabled(1, true);
		trainer.setLevel(1, 3);
		trainer.hintEnabled = false;
		// The give-up saves a record; a new trainer reads it back, and saving again gives the same
		// bytes.
		trainer.submitAnswer("?");
		byte[] saved = Phone.record();
		KanaTrainer next = new KanaTrainer(new KMLocale_en());
		next.loadState();
		assertArrayEquals(new int[] {1, 3}, next.levels);
		assertTrue(next.setEnabled[0] && next.setEnabled[1]);
		assertFalse(next.hintEnabled);
		next.saveState();
		assertArrayEquals(saved, Phone.record());

		// A "kanamemo V1" record has no flag; the flag keeps its default.
		load(1, 2, scores(2, 4));
		// A V1 record gives hiragana 2 and katakana 1, and saving it writes the V2 layout with the
		// same scores.
		assertArrayEquals(new int[] {2, 1}, trainer.levels);
		assertTrue(trainer.hintEnabled);
		trainer.saveState();
		assertArrayEquals(scores(2, 4), Phone.scores(0));
	}

	@Test
	public void objectListResizesFromTheEnd() {
		ObjectList list = new ObjectList();
		// Growing to 3 leaves slot 1 empty; shrinking to 1 keeps only the front, and add appends
		// after it.
		list.setSize(3);
		list.set(0, "a");
		list.set(2, "c");
		list.setSize(1);
		list.add("b");
		assertEquals(2, list.size());
		NodeIterator it = list.iterator();
		assertEquals("a", it.next());
		assertEquals("b", it.next());
		assertFalse(it.hasNext());
		list.setSize(0);
		list.add("d");
		assertEquals("d", list.get(0));
		try {
			list.get(1);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
	}

	@Test
	public void utilConvertsIntsAndReplacesEveryMatch() {
		// Bytes are read little-endian, with the first byte as the lowest.
		assertEquals(0x04030201, Util.bytesToInt(new byte[] {1, 2, 3, 4}));
		assertEquals(-100, Util.bytesToInt(Util.intToBytes(-100)));
		assertEquals(Integer.MAX_VALUE, Util.bytesToInt(Util.intToBytes(Integer.MAX_VALUE)));
		assertEquals("\"ka\" or \"ka\"", Util.replaceAll("\"%1\" or \"%1\"", "%1", "ka"));
		// Inserted text is not searched again, so replacing "a" with "aa" in "aa" gives "aaaa".
		assertEquals("aaaa", Util.replaceAll("aa", "a", "aa"));
		assertNull(Util.replaceAll(null, "a", "b"));
	}
}
