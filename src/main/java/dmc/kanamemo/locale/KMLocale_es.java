/*
 * Supplies Spanish user-interface text in the same 41-slot table, with each id holding the same
 * message as the English table. Callers can therefore switch LocaleStrings implementations without
 * changing ids. GetUILabel returns an entry as stored, and FormatMessage passes it with "%1" and
 * one caller string to Util.replaceAll.
 */
package dmc.kanamemo.locale;

import dmc.kanamemo.Util;

public class KMLocale_es implements LocaleStrings {

	/** LABELS ***************************************************************/
	
	private String[] labels; 

	public KMLocale_es(){
		// Ids must stay aligned with the English table, because callers pick messages by number
		// alone.
		labels = new String[41];
		labels[0] = "Aplicar";
		labels[1] = "Cancelar";
		labels[2] = "Nuevo";
		labels[3] = "Hiragana";
		labels[4] = "Katakana";
		labels[5] = "Continuar";
		labels[6] = "Reiniciar";
		labels[7] = "Salir";
		labels[8] = "Opciones";
		labels[9] = "Fijar nivel";
		labels[10] = "Ambos";
		labels[11] = "Avance de nivel";
		labels[12] = "Automático";
		labels[13] = "Introducir";
		labels[14] = "Entrar";
		labels[15] = "Identificar";
		labels[16] = "Versión";
		labels[17] = "¡Correcto!";
		labels[18] = "¡Equivocado!";
		labels[19] = "Pista";
		labels[20] = "Este kana es \"%1\"";
		labels[21] = "¡\"%1\" no existe!";
		labels[22] = "Este kana es una vocal";
		labels[23] = "Este kana es la vocal \"%1\"";
		labels[24] = "Este kana es del grupo de \"%1\"";
		labels[25] = "que termina en \"%1\"";
		labels[26] = "N/A";
		labels[27] = "Presiona OK para continuar";
		labels[28] = "Presiona 0 para ir al menú";
		labels[29] = "Menú principal";
		labels[30] = "¡Al sig. nivel en %1!";
		labels[31] = "No puedo dibujar";
		labels[32] = "Romaji hepburn";
		labels[33] = "Símbolos kana";
		labels[34] = "Nv.";
		labels[35] = "Acerca de...";
		labels[36] = "Cerrar";
		labels[37] = "Versión J2ME";
		labels[38] = "Programa original";
		labels[39] = "Memoria total: %1 bytes";
		labels[40] = "Memoria libre: %1 bytes";		
	}
	
	public String GetUILabel(int id){
		return labels[id];
	}
	public String FormatMessage(int id, String rep1){
		// For example, id 21 with rep1 "xa" sends the template "¡\"%1\" no existe!" and "xa" to
		// the replacement.
		return Util.replaceAll(labels[id], "%1", rep1);
	}
	
}
