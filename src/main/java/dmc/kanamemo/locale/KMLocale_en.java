/*
 * Supplies English user-interface text as a fixed table of 41 strings indexed by integer id,
 * filled once in the constructor. GetUILabel returns an entry unchanged, while FormatMessage hands
 * an entry, the marker "%1" and one caller string to Util.replaceAll. Only the entries that
 * contain "%1" (ids 20, 21, 23, 24, 25, 30, 39 and 40) change under FormatMessage.
 */
package dmc.kanamemo.locale;

import dmc.kanamemo.Util;

public class KMLocale_en implements LocaleStrings {

	/** LABELS ***************************************************************/
	
	private String[] labels; 

	public KMLocale_en(){
		// Size 41 covers ids 0 to 40, and an id outside that range makes either lookup throw
		// ArrayIndexOutOfBoundsException.
		labels = new String[41];
		labels[0] = "Apply";
		labels[1] = "Cancel";
		labels[2] = "New";
		labels[3] = "Hiragana";
		labels[4] = "Katakana";
		labels[5] = "Continue";
		labels[6] = "Reset";
		labels[7] = "Exit";
		labels[8] = "Settings";
		labels[9] = "Set level";
		labels[10] = "Both";
		labels[11] = "Level up";
		labels[12] = "Automatic";
		labels[13] = "Input";
		labels[14] = "Enter";
		labels[15] = "Identify";
		labels[16] = "Version";
		labels[17] = "Correct!";
		labels[18] = "Wrong!";
		labels[19] = "Hint";
		labels[20] = "This kana is \"%1\"";
		labels[21] = "\"%1\" does not exist!";
		labels[22] = "This kana is a vowel";
		labels[23] = "This kana is the vowel \"%1\"";
		labels[24] = "This kana is from the group of \"%1\"";
		labels[25] = "ending with the vowel \"%1\"";
		labels[26] = "N/A";
		labels[27] = "Press OK to continue";
		labels[28] = "Press 0 for main menu";
		labels[29] = "Main menu";
		labels[30] = "Level up on %1!";
		labels[31] = "Can't draw";
		labels[32] = "Hepburn romaji";
		labels[33] = "Kana scripts";
		labels[34] = "Lv.";
		labels[35] = "About...";
		labels[36] = "Close";
		labels[37] = "J2ME port";
		labels[38] = "Original program";
		labels[39] = "Total memory: %1 bytes";
		labels[40] = "Free memory: %1 bytes";
		
	}
	
	public String GetUILabel(int id){
		return labels[id];
	}
	public String FormatMessage(int id, String rep1){
		// For example, id 30 with rep1 "Katakana" passes the template "Level up on %1!" and
		// "Katakana" to the replacement.
		return Util.replaceAll(labels[id], "%1", rep1);
	}
	
}
