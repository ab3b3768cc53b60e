/*
 * Defines the lookup both locale tables implement: a label by id, or a label with one "%1" filled.
 */
package dmc.kanamemo.locale;

public interface LocaleStrings {
	public String GetUILabel(int id);
	public String FormatMessage(int id, String rep1);
}
