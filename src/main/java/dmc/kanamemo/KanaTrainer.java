/*
 * Runs the quiz for two kana sets that share one KanaTable, keeping a score list per set indexed
 * like the table. A score of -100 marks a kana the set has not unlocked yet; unlocked scores stay
 * between -10 and 10. Each answer adjusts the scores, may raise the set's level and unlock more
 * rows, sets a feedback mode for getDisplayStrings, picks the next kana by weight, and writes
 * everything to one record-store record. loadState reads that record back and must run after
 * reset, which it calls itself.
 */
package dmc.kanamemo;

import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import dmc.kanamemo.locale.LocaleStrings;

import unnamed.ObjectList;

public final class KanaTrainer {
	//Current kana
	public KanaEntry currentKana;
	/**
	 * The kana just answered correctly. A right answer moves currentKana on at once, but the
	 * feedback still has to describe the old one.
	 */
	private KanaEntry previousKana;
	/**
	 * Index into kanaTable and into the active set's score list; both use the same positions.
	 */
	private int currentIndex;
	public int activeSet;
	
	//Kana records
	private ObjectList[] recordLists;
	public boolean[] setEnabled;
	/**
	 * Feedback state for getDisplayStrings: 0 is a fresh kana, 1, 2 and 4 are the first, second
	 * and later wrong answers, 3 is a right answer and 5 is a give-up with "?".
	 */
	public int mode;
	/**
	 * 0, or the active set index plus one when the last answer raised that set's level; every
	 * answer clears it.
	 */
	private int levelUp;
	private String lastInput;
	private Random random;
	public boolean hintEnabled;
	
	//Learning progress
	public int[] levels;
	public KanaTable kanaTable;
	
	private LocaleStrings locale;
		
	//Record store
	private RecordStore store = null;
	
	public KanaTrainer(LocaleStrings locale) {
		random = new Random();
		recordLists = new ObjectList[2];
		setEnabled = new boolean[2];
		levels = new int[2];
		this.locale = locale;
		
		recordLists[0] = new ObjectList();
		recordLists[1] = new ObjectList();
		
		reset();
	}
	
	public final void reset() {
		//State
		hintEnabled = true;
		mode = 0; //new kana
		levelUp = 0;
		
		//Progress
		levels[0] = 1;
		levels[1] = 1;
		setEnabled[0] = true;
		setEnabled[1] = false;
		
		//Scores
		kanaTable = new KanaTable();
		currentKana = null;
		initRecords(0);
		initRecords(1);
		
		//Update
		pickNextKana();
	}
	
	/**
	 * Chooses a set, then picks a kana from it by weight. Each unlocked index is added to a list
	 * as many times as its weight, so low scores come up more often.
	 */
	private void pickNextKana() {
		//Pick a set
		int use = 0;
		if (!setEnabled[0])
			use = 1;
		else if (!setEnabled[1])
			use = 0;
		else
			use = (random.nextInt(65535) % 2);
			
		activeSet = use;
		
		//Get maximum level
		int maxLen = clampedCount(levels[activeSet],activeSet);
		
		//Generate recognition probability
		ObjectList list = new ObjectList();
		for (int i=0;i<maxLen;i++) {
			int score = ((Integer) recordLists[use].get(i)).intValue();
			// Locked kana (-100) get no entries and are never asked.
			if (score != -100) {
				int weight = 10 - score;
				if (weight < 1) weight = 1;
				if (weight > 20) weight = 20;
				// The weight is (10 - score) clamped to 1..20, then squared. A score of 0 gives
				// 100 copies, 10 gives 1 copy, and -10 gives 400.
				weight *= weight;
				for (int j=0;j<weight;j++)
					list.add(new Integer(i));
			}
		}
		
		//Get new index
		int oldIndex = currentIndex;
		// Draws again until the index differs from the previous one, so the same kana is never
		// asked twice in a row.
		do {
			currentIndex = ((Integer) list.get(random.nextInt(65535)%list.size())).intValue();
		} while (oldIndex == currentIndex);
		
		//Get the kana
		currentKana = kanaTable.getEntry(currentIndex);
	}
	
	public final void submitAnswer (String answer) {
		//Check correctness
		boolean correct = answer.compareTo(currentKana.romaji) == 0;
		lastInput = answer;
		levelUp = 0;
		
		//Set score
		if (correct) {
			//Kana is right
			int score = ((Integer) recordLists[activeSet].get(currentIndex)).intValue() + 1;
			// A right answer adds 1 to the score, capped at 10.
			if (score > 10) score = 10;
			recordLists[activeSet].set(currentIndex,new Integer(score));
			
			//Check if we should level up
			int maxLen = clampedCount(levels[activeSet],activeSet);
			boolean leveled = true;
			// The set levels up only when every unlocked kana in it has a score above 2.
			for (int i=0;i<maxLen;i++)
				if (((Integer) recordLists[activeSet].get(i)).intValue() <= 2) {
					leveled = false;
					break;
				}
			if (leveled) {
				int nextMax = clampedCount(levels[activeSet] + 1,activeSet);
				// At the top level clamping makes nextMax equal maxLen, so nothing changes.
				if (nextMax != maxLen) {
					levelUp = activeSet + 1;
					levels[activeSet]++;
					// Newly unlocked kana go from -100 to 0 and join the pool straight away.
					for (int i=maxLen;i<nextMax;i++)
						recordLists[activeSet].set(i,new Integer(0));
				}
			}
			
			//Mode
			previousKana = currentKana;
			mode = 3;
			pickNextKana();
		}
		else {
			//Kana is wrong
			boolean noAnswer = answer.compareTo("?") == 0;
			int forgivePenalty = 20;
			if (noAnswer) forgivePenalty = 2;
			
			//Penalty on input
			int score = ((Integer) recordLists[activeSet].get(currentIndex)).intValue();
			score -= forgivePenalty;
			if (score < -10) score = -10;
			recordLists[activeSet].set(currentIndex,new Integer(score));
					
			//Don't do this if there's no answer
			if (!noAnswer) {
				//Penalty on the answered character
				int loopLen = kanaTable.countEntries(-1);
				for (int i=0;i<loopLen;i++)
					if (kanaTable.getEntry(i).romaji.compareTo(answer) == 0) {
						score = ((Integer) recordLists[activeSet].get(i)).intValue();
						if (score != -100) {
							score -= 20;
							if (score < -10) score = -10;
							recordLists[activeSet].set(i,new Integer(score));
						}
						break;
					}
				
				//Mode
				if (mode == 2 || mode == 4)
					mode = 4;
				else if (mode == 1)
					mode = 2;
				else
					mode = 1;
			}
			else mode = 5;
		}
		
		// Saves after every answer, so a crash loses at most the current question.
		saveState();
	}
	
	/**
	 * Reads levels[set], so the level must be set before this runs.
	 */
	private void initRecords(int set) {
		//Set the record length to the entire length of the array
		int len = kanaTable.countEntries(-1);
		recordLists[set].setSize(len);
		
		//Set all records to -100
		for (int i=0;i<len;i++)
			recordLists[set].set(i,new Integer(-100));
		
		//Set those under the level to 0
		int maxLen = clampedCount(levels[set],set);
		for (int i=0;i<maxLen;i++)
			recordLists[set].set(i,new Integer(0));
	}
	
	/**
	 * Caps the level at the set's maximum, then counts the entries in the first rows up to that
	 * level. A level of 99 on a set with 5 levels counts the entries of 5 levels.
	 */
	private int clampedCount(int level,int set) {
		int maxSize = kanaTable.getMaxLength(set);
		if (level > maxSize) level = maxSize;
		return kanaTable.countEntries(level);
	}
	
	public final void setSetEnabled(int set, boolean enabled) {
		if (setEnabled[set] != enabled) {
			//Set enabled state
			setEnabled[set] = enabled;
			
			//Make sure at least one set is active
			if (!enabled && activeSet == set && !setEnabled[1 - activeSet])
				setEnabled[1 - activeSet] = true;
			
			//Update
			mode = 0;
			pickNextKana();
		}
	}
	
	/**
	 * Keeps the scores of kana that stay unlocked. Kana newly inside the level start at 0, and
	 * every kana beyond it is locked again.
	 */
	public final void setLevel(int set, int newLevel) {
		//Fill in fields in the new input levels
		int oldMax = kanaTable.countEntries(-1);
		int newMax = kanaTable.countEntries(newLevel);
		
		for (int i=0;i<newMax;i++) {
			if (((Integer) recordLists[set].get(i)).intValue() == -100)
				recordLists[set].set(i,new Integer(0));
		}
		
		//Null out fields beyond the new input levels
		for (int i=newMax;i<oldMax;i++)
			recordLists[set].set(i,new Integer(-100));
		
		//Set level
		levels[set] = newLevel;
		
		//Get to new kana
		if (set == activeSet && currentKana.rowIndex > newLevel) {
			mode = 0;
			pickNextKana();
		}
	}
	
	/**
	 * Returns {result, input, hint, levelUpText}; fields that do not apply to the current mode are
	 * empty strings.
	 */
	public final String[] getDisplayStrings() {
		String input = "";
		String result = "";
		String hint = "";
		String levelUpText = "";
		
		switch(mode) {
			case 1:
			case 2:
			case 4: {
				KanaEntry kana;
				// A katakana-only romaji has no hiragana picture, so it does not exist in that set.
				if ((kana = kanaTable.findEntry(lastInput)) != null &&
					(activeSet == 1 || kana.hiragana.length() > 0)) {
					input = lastInput;
					if (isConfusable(kana)) input += "2";
					result = locale.FormatMessage(20,lastInput);
				}
				else {
					// "xx" stands in when the typed answer is not a kana of the active set.
					input = "xx";
					result = locale.FormatMessage(21,lastInput);
				}
				String row = currentKana.rowKey;
				// The last letter of the romaji: for "ka" it is "a".
				String str = currentKana.romaji.substring(currentKana.romaji.length()-1);
				// Hints grow with the mode. Mode 1 shows only the row, mode 2 adds the final
				// letter, and mode 4 gives the full romaji. For "ka" in row "k", mode 2 gives
				// message 24 with "k", then "_", then message 25 with "a". The "a" row has its own
				// texts.
				if (mode == 4)
					hint = locale.FormatMessage(20,currentKana.romaji);
				else if (row.compareTo("a") == 0)
					if (mode == 1)
						hint = locale.GetUILabel(22);
					else
						hint = locale.FormatMessage(23,currentKana.romaji);
				else {
					if (mode == 1 || str.length() == 0)
						hint = locale.FormatMessage(24,row) + "";
					else
						hint = locale.FormatMessage(24,row) + "_" + 
							locale.FormatMessage(25,str);
				}
			}
			break;
			case 3:
				input = lastInput;
				if (isConfusable(previousKana)) input += "2";
				hint = locale.FormatMessage(20,lastInput);
			break;
			case 5: {
				input = currentKana.romaji;
				if (isConfusable(currentKana)) input += "2";
				hint = locale.FormatMessage(20,currentKana.romaji);
			} break;
		}
		
		// levelUp 1 names set 0 and levelUp 2 names set 1, using the same labels as the settings
		// gauges.
		if (levelUp > 0)
			switch(levelUp) {
				case 1: levelUpText = locale.FormatMessage(30,
					locale.GetUILabel(3));
				break;
				case 2: levelUpText = locale.FormatMessage(30,
					locale.GetUILabel(4));
			}
		
		return new String[] { result, input, hint, levelUpText };
	}
	
	/**
	 * True only for "ji" or "zu" on row 13 and for "ja", "ju" or "jo" on row 25. Callers append
	 * "2" to the input string for these, so the same romaji gives a different string on those
	 * rows.
	 */
	public static boolean isConfusable(KanaEntry kana) {
		if (kana.romaji.compareTo("ji") == 0) 
			return kana.rowIndex==13;
		else if (kana.romaji.compareTo("zu") == 0) 
			return kana.rowIndex==13;
		else if (kana.romaji.compareTo("ja") == 0) 
			return kana.rowIndex==25;
		else if (kana.romaji.compareTo("ju") == 0) 
			return kana.rowIndex==25;
		else if (kana.romaji.compareTo("jo") == 0) 
			return kana.rowIndex==25;
		else return false;
	}
	
	/**
	 * The record is the 11-byte header plus a zero byte, 5 one-byte settings, then for each set a
	 * 4-byte size and 4 bytes per score. That is 21 bytes plus 8 per table entry, all written into
	 * a 1024-byte buffer.
	 */
	public final void saveState() {
		int pos = 0;
		byte[] data = new byte[1024];
		try {
			//basic settings
			byte[] bytes = "kanamemo V2".getBytes();
			for (int i=0;i<bytes.length;i++) {
				data[pos] = bytes[i];
				pos++;
			}
			// The zero byte makes the header 12 bytes long, which is what loadState reads.
			data[pos] = 0;
			pos++;
			data[pos] = (byte) (setEnabled[0] ? 1 : 0);
			pos++;
			data[pos] = (byte) (setEnabled[1] ? 1 : 0);
			pos++;
			// Levels are stored in one byte each.
			data[pos] = (byte) levels[0];
			pos++;
			data[pos] = (byte) levels[1];
			pos++;
			data[pos] = (byte) (hintEnabled ? 1 : 0);
			pos++;
			
			//score set 1
			int size = recordLists[0].size();
			bytes = Util.intToBytes(size);
			for (int i=0;i<bytes.length;i++) {
				data[pos] = bytes[i];
				pos++;
			}
			for (int i=0;i<size;i++) {
				int num = ((Integer) recordLists[0].get(i)).intValue();
				bytes = Util.intToBytes(num);
				for (int j=0;j<bytes.length;j++) {
					data[pos] = bytes[j];
					pos++;
				}
			}

			//score set 2
			size = recordLists[1].size();
			bytes = Util.intToBytes(size);
			for (int i=0;i<bytes.length;i++) {
				data[pos] = bytes[i];
				pos++;
			}
			for (int i=0;i<size;i++) {
				int num = ((Integer) recordLists[1].get(i)).intValue();
				bytes = Util.intToBytes(num);
				for (int j=0;j<bytes.length;j++) {
					data[pos] = bytes[j];
					pos++;
				}
			}
			
			store = RecordStore.openRecordStore("KanaMemoJ2M.usr",true);
			
			//No need to accumulate data
			if (store.getNumRecords() > 0) {
				RecordEnumeration temp = store.enumerateRecords(null,null,true);
				store.deleteRecord(temp.nextRecordId());
			}
			store.addRecord(data,0,pos);
			
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			//A failed delete or add still closes the store
			try {
				store.closeRecordStore();
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Restores the single saved record. It reads a header tagged V1 or V2; V1 has no hint byte.
	 */
	public final void loadState() {
		int pos = 0;
		byte[] record = null;
		
		try {
			store = RecordStore.openRecordStore("KanaMemoJ2M.usr",true);
			
			//No data
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return;
			}
			
			//Retrieve last record
			RecordEnumeration e = store.enumerateRecords(null,null,true);
			int id = e.nextRecordId();
			record = store.getRecord(id);
			// The store is closed before parsing. reset then restores defaults, so an unknown
			// header returns with default state, and a field the record lacks (the V1 hint flag)
			// keeps its default.
			store.closeRecordStore();
			
			//Reset
			reset();
			
			//format
			byte[] bytes = new byte[12];
			for (int i=0;i<12;i++) {
				bytes[i] = record[pos];
				pos++;
			}
			String str = new String(bytes);
			int version = 0;
			
			//read here
			str = str.substring(0,11);
			// Only the first 11 bytes are compared; the twelfth is the zero separator.
			if (str.compareTo("kanamemo V2") == 0) version = 2;
			else if (str.compareTo("kanamemo V1") == 0) version = 1;
			else return;
			
			//basic settings
			setEnabled[0] = record[pos] == 1;
			pos++;
			setEnabled[1] = record[pos] == 1;
			pos++;
			levels[0] = record[pos];
			pos++;
			levels[1] = record[pos];
			pos++;
			
			//hint enabled
			if (version >= 2) {
				hintEnabled = record[pos] == 1;
				pos++;
			}
			
			//score lists
			bytes = new byte[4];
			for (int i=0;i<4;i++) {
				bytes[i] = record[pos];
				pos++;
			}
			// The size read here replaces the list length, so the lists take the saved size rather
			// than the table's.
			int size = Util.bytesToInt(bytes);
			recordLists[0].setSize(size);
			for (int i=0;i<size;i++) {
				for (int j=0;j<4;j++) {
					bytes[j] = record[pos];
					pos++;
				}
				recordLists[0].set(i,new Integer(Util.bytesToInt(bytes)));
			}
			
			for (int i=0;i<4;i++) {
				bytes[i] = record[pos];
				pos++;
			}
			size = Util.bytesToInt(bytes);
			recordLists[1].setSize(size);
			for (int i=0;i<size;i++) {
				for (int j=0;j<4;j++) {
					bytes[j] = record[pos];
					pos++;
				}
				recordLists[1].set(i,new Integer(Util.bytesToInt(bytes)));
			}
			
			// reset picked a kana from the default scores, so the next kana is picked again from
			// the loaded ones.
			pickNextKana();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
