/*
 * Builds the fixed table of kana entries: each entry holds the hiragana, katakana and romaji,
 * together with the row key and row index it belongs to. The constructor fills the rows in order
 * with startRow and addEntry, numbering rows from 1 and naming each row after the romaji of its
 * first entry. Callers then count entries up to a row limit, fetch one by position or look one up
 * by romaji. getMaxLength gives, for each script, the highest row index that has a character in
 * that script.
 */
package dmc.kanamemo;

import unnamed.NodeIterator;
import unnamed.ObjectList;

public final class KanaTable
{
  private ObjectList entries;
  private String rowKey;
  private int rowIndex;
  /**
   * Index 0 holds the highest row with hiragana and index 1 the highest row with katakana: 27 and
   * 29 after construction, since the last two rows have no hiragana.
   */
  private int[] maxLengths;

  public KanaTable()
  {
    this.entries = new ObjectList();
    this.maxLengths = new int[2];
    this.maxLengths[0] = 0; this.maxLengths[1] = 0; rowIndex = 0;
    
    // rowIndex starts at 0, so the first row gets index 1.
    startRow();
    addEntry("あ", "ア", "a"); addEntry("い", "イ", "i"); addEntry("う", "ウ", "u"); addEntry("え", "エ", "e"); addEntry("お", "オ", "o");
    startRow();
    addEntry("か", "カ", "ka"); addEntry("き", "キ", "ki"); addEntry("く", "ク", "ku"); addEntry("け", "ケ", "ke"); addEntry("こ", "コ", "ko");
    startRow();
    addEntry("さ", "サ", "sa"); addEntry("し", "シ", "shi"); addEntry("す", "ス", "su"); addEntry("せ", "セ", "se"); addEntry("そ", "ソ", "so");
    startRow();
    addEntry("た", "タ", "ta"); addEntry("ち", "チ", "chi"); addEntry("つ", "ツ", "tsu"); addEntry("て", "テ", "te"); addEntry("と", "ト", "to");
    startRow();
    addEntry("な", "ナ", "na"); addEntry("に", "ニ", "ni"); addEntry("ぬ", "ヌ", "nu"); addEntry("ね", "ネ", "ne"); addEntry("の", "ノ", "no");
    startRow();
    addEntry("は", "ハ", "ha"); addEntry("ひ", "ヒ", "hi"); addEntry("ふ", "フ", "fu"); addEntry("へ", "ヘ", "he"); addEntry("ほ", "ホ", "ho");
    startRow();
    addEntry("ま", "マ", "ma"); addEntry("み", "ミ", "mi"); addEntry("む", "ム", "mu"); addEntry("め", "メ", "me"); addEntry("も", "モ", "mo");
    startRow();
    addEntry("や", "ヤ", "ya"); addEntry("ゆ", "ユ", "yu"); addEntry("よ", "ヨ", "yo");
    startRow();
    addEntry("ら", "ラ", "ra"); addEntry("り", "リ", "ri"); addEntry("る", "ル", "ru"); addEntry("れ", "レ", "re"); addEntry("ろ", "ロ", "ro");
    startRow();
    addEntry("わ", "ワ", "wa"); addEntry("を", "ヲ", "wo");
    
    // Decrementing first gives "n" the same row index, 10, as the wa row, while the new row key
    // "n" keeps its own row name.
    rowIndex--; startRow();
    addEntry("ん", "ン", "n");

    startRow();
    addEntry("が", "ガ", "ga"); addEntry("ぎ", "ギ", "gi"); addEntry("ぐ", "グ", "gu"); addEntry("げ", "ゲ", "ge"); addEntry("ご", "ゴ", "go");
    startRow();
    addEntry("ざ", "ザ", "za"); addEntry("じ", "ジ", "ji"); addEntry("ず", "ズ", "zu"); addEntry("ぜ", "ゼ", "ze"); addEntry("ぞ", "ゾ", "zo");
    startRow();
    // The romaji "ji" and "zu" repeat here, and "ja", "ju" and "jo" repeat in row 25. findEntry
    // returns the earlier entries for these.
    addEntry("だ", "ダ", "da"); addEntry("ぢ", "ヂ", "ji"); addEntry("づ", "ヅ", "zu"); addEntry("で", "デ", "de"); addEntry("ど", "ド", "do");
    startRow();
    addEntry("ば", "バ", "ba"); addEntry("び", "ビ", "bi"); addEntry("ぶ", "ブ", "bu"); addEntry("べ", "ベ", "be"); addEntry("ぼ", "ボ", "bo");
    startRow();
    addEntry("ぱ", "パ", "pa"); addEntry("ぴ", "ピ", "pi"); addEntry("ぷ", "プ", "pu"); addEntry("ぺ", "ペ", "pe"); addEntry("ぽ", "ポ", "po");

    // ya, yu, yo usage rows start here
    startRow();
    addEntry("きゃ", "キャ", "kya"); addEntry("きゅ", "キュ", "kyu"); addEntry("きょ", "キョ", "kyo"); 
    startRow();
    addEntry("しゃ", "シャ", "sha"); addEntry("しゅ", "シュ", "shu"); addEntry("しょ", "ショ", "sho"); 
    startRow();
    addEntry("ちゃ", "チャ", "cha"); addEntry("ちゅ", "チュ", "chu"); addEntry("ちょ", "チョ", "cho"); 
    startRow();
    addEntry("にゃ", "ニャ", "nya"); addEntry("にゅ", "ニュ", "nyu"); addEntry("にょ", "ニョ", "nyo"); 
    startRow();
    addEntry("ひゃ", "ヒャ", "hya"); addEntry("ひゅ", "ヒュ", "hyu"); addEntry("ひょ", "ヒョ", "hyo"); 
    startRow();
    addEntry("みゃ", "ミャ", "mya"); addEntry("みゅ", "ミュ", "myu"); addEntry("みょ", "ミョ", "myo"); 
    startRow();
    addEntry("りゃ", "リャ", "rya"); addEntry("りゅ", "リュ", "ryu"); addEntry("りょ", "リョ", "ryo"); 
    startRow();
    addEntry("ぎゃ", "ギャ", "gya"); addEntry("ぎゅ", "ギュ", "gyu"); addEntry("ぎょ", "ギョ", "gyo"); 
    startRow();
    addEntry("じゃ", "ジャ", "ja"); addEntry("じゅ", "ジュ", "ju"); addEntry("じょ", "ジョ", "jo"); 
    startRow();
    addEntry("ぢゃ", "ヂャ", "ja"); addEntry("ぢゅ", "ヂュ", "ju"); addEntry("ぢょ", "ヂョ", "jo"); 
    startRow();
    addEntry("びゃ", "ビャ", "bya"); addEntry("びゅ", "ビュ", "byu"); addEntry("びょ", "ビョ", "byo"); 
    startRow();
    addEntry("ぴゃ", "ピャ", "pya"); addEntry("ぴゅ", "ピュ", "pyu"); addEntry("ぴょ", "ピョ", "pyo"); 

      
    // katakana-only rows
    startRow();
    addEntry("", "ファ", "fa"); addEntry("", "フィ", "fi"); addEntry("", "フェ", "fe"); addEntry("", "フォ", "fo");
    startRow();
    addEntry("", "ヴァ", "va"); addEntry("", "ヴィ", "vi"); addEntry("", "ヴ", "vu"); addEntry("", "ヴェ", "ve");addEntry("", "ヴォ", "vo");
  }
    
  /**
   * Clearing the key makes the next addEntry name the row.
   */
  private void startRow() { rowKey = ""; rowIndex++; }

  private void addEntry(String hiragana, String katakana, String romaji)
  {
    KanaEntry entry = new KanaEntry(hiragana, katakana, romaji);

    // remember romaji of the first entry as the name of the entire row
    if(rowKey.length() == 0) 
      rowKey = romaji;
    entry.rowKey = rowKey;
    entry.rowIndex = rowIndex;
    
    // update the table maxima
    if(entry.hiragana.length() > 0 && rowIndex > maxLengths[0])
      maxLengths[0] = rowIndex;
    if(entry.katakana.length() > 0 && rowIndex > maxLengths[1])
      maxLengths[1] = rowIndex;
    
    entries.add(entry);
  }
  
  /**
   * -1 counts every entry; otherwise only entries whose row index is at or below the limit are
   * counted. For example, 10 counts the rows up to wa and n: 46 entries.
   */
  public final int countEntries(int maxRowIndex)
  {
      if(maxRowIndex == -1)
          return entries.size();
      
      int matches = 0;
      for(NodeIterator it = entries.iterator(); it.hasNext();)
          if(((KanaEntry)it.next()).rowIndex <= maxRowIndex)
              matches++;
      return matches;
  }
  
  public final KanaEntry getEntry(int index) { return (KanaEntry)entries.get(index); }

  /**
   * Linear scan in insertion order returning the first exact romaji match, or null when there is
   * none.
   */
  public final KanaEntry findEntry(String key)
  {
      for(NodeIterator it = entries.iterator(); it.hasNext();)
      {
          KanaEntry e = (KanaEntry)it.next();
          if(e.romaji.compareTo(key) == 0) return e;
      }
      return null;
  }

  /**
   * charSet 0 is hiragana and 1 is katakana; any other value is outside the array.
   */
  public final int getMaxLength(int charSet) { return maxLengths[charSet]; }
}
