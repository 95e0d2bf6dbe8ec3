/**
 * The game's texts as UTF-8 bytes, read by cGame.getText. Upper case only: the fonts hold A-Z, Ñ,
 * digits, space and , - . : ; < > ? ! ¡ ¿.
 */
public class Texts
{
	// kind 0; [5] is the penalty prompt
	static final byte[][] menuTexts = new byte[][]
	{
		utf8("¡GOL!"), utf8("FUERA"), utf8("DESCANSO"), utf8("FINAL DEL PARTIDO"), utf8("SAQUE"),
		utf8("¡PENALTI!")
	};
	// kind 1: the pause menu rows
	static final byte[][] optionTexts = new byte[][]
	{
		utf8("CONTINUAR"), utf8("OPCIONES"), utf8("AYUDA"), utf8("MENU PRINCIPAL"), utf8("SALIR")
	};
	// kind 2: [0] the team choice (two headings, three rating labels), [1] the formation choice
	// (heading, formations 4 to 6), [3] the state 8 prompt (title, two rows, two help texts)
	static final byte[][][] groupedTexts = new byte[][][]
	{
		{ utf8("ELIGE TU EQUIPO"), utf8("ELIGE EL RIVAL"), utf8("ATAQUE"), utf8("MEDIO"), utf8("DEFENSA") },
		{ utf8("ELIGE LA TACTICA"), utf8("4-4-2"), utf8("4-3-3"), utf8("3-4-3") },
		{},
		{ utf8("¿MUSICA?"), utf8("SI"), utf8("NO"), utf8("CON MUSICA DURANTE EL JUEGO."), utf8("SIN MUSICA DURANTE EL JUEGO.") }
	};
	// kind 4: [2] loading, [3] saving, [6] the clock label
	static final byte[][] messageTexts = new byte[][]
	{
		utf8(""), utf8(""), utf8("CARGANDO"), utf8("GUARDANDO"), utf8(""), utf8(""), utf8("TIEMPO")
	};
	// kind 5
	static final byte[][] titleTexts = new byte[][]
	{
		utf8("LIGA")
	};
	// kind 6: the team names
	static final byte[][] extraTexts = new byte[][]
	{
		utf8("MADRID"), utf8("BARCELONA"), utf8("VALENCIA"), utf8("SEVILLA"), utf8("BILBAO"),
		utf8("VILLARREAL"), utf8("CORUÑA"), utf8("VIGO"), utf8("ZARAGOZA"), utf8("MALLORCA"),
		utf8("SANTANDER"), utf8("PAMPLONA"), utf8("VITORIA"), utf8("GIJON"), utf8("VALLADOLID"),
		utf8("MALAGA"), utf8("CADIZ"), utf8("GETAFE"), utf8("ALMERIA"), utf8("GRANADA")
	};
	// per team: attack, midfield, defence, 0 to 5
	static final byte[][] teamRatings = new byte[][]
	{
		{5, 5, 4}, {5, 5, 4}, {4, 4, 4}, {4, 4, 3}, {3, 4, 4},
		{4, 3, 3}, {3, 3, 4}, {3, 3, 3}, {3, 3, 2}, {2, 3, 3},
		{3, 2, 2}, {2, 3, 2}, {2, 2, 3}, {2, 2, 2}, {2, 2, 1},
		{1, 2, 2}, {2, 1, 1}, {1, 1, 2}, {1, 1, 1}, {1, 0, 1}
	};

	static final byte[] utf8(String text)
	{
		try
		{
			return text.getBytes("UTF-8");
		}
		catch(Exception e)
		{
			return text.getBytes();
		}
	}
}
