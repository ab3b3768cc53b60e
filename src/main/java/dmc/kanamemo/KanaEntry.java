package dmc.kanamemo;

/**
 * One kana of KanaTable: its hiragana and katakana (empty where a script lacks it), its romaji, and
 * the row that KanaTable puts it in.
 */
public final class KanaEntry
{
  public String hiragana, katakana, romaji;
  public String rowKey;
  public int rowIndex;

  public KanaEntry(String hiragana, String katakana, String romaji)
  {
    this.hiragana = hiragana;
    this.katakana = katakana;
    this.romaji = romaji;
  }
}
