/*
 * Turns a language or region display name, or any piece of one, into a numeric locale code, and
 * holds a fixed table for turning full-width katakana into half-width katakana. getLcidCode walks
 * a hard-coded list of names in order and returns the code of the first name that contains the
 * input as a substring, or 0 when none does. FULLTOHALF_KATAKANA is filled once when the class
 * loads and then wrapped read-only, so callers can look characters up in it but cannot add or
 * remove entries. The two parts share no state and need no call order.
 */
package rux.app.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LCIDのutilityです。<br>
 */
public class LCIDUtil {

	/**
	 * 引数のLcid名から番号を返却します。
	 * @param lcidName
	 * @return int
	 */
	public static int getLcidCode(String lcidName) {
		 // Each test asks whether the fixed name contains the input, not the reverse, so a full
		 // name, a prefix or any inner fragment all match, and the first matching entry in this
		 // list wins. Matching is case-sensitive, so "english" finds nothing and gives 0. An empty
		 // input is contained in every name, so it stops at this first test and returns 0x0436. A
		 // null input makes String.contains throw a NullPointerException here.
		 if ("Afrikaans - South Africa".contains(lcidName)) return 0x0436;
		 if ("Albanian - Albania".contains(lcidName)) return 0x041C;
		 if ("Amharic - Ethiopia".contains(lcidName)) return 0x045E;
		 // Because the first hit wins, a bare "Arabic" returns the Saudi Arabia code here and
		 // never reaches the other Arabic entries; only a fragment unique to a later name, such as
		 // "Egypt", selects one of them.
		 if ("Arabic - Saudi Arabia".contains(lcidName)) return 0x0401;
		 if ("Arabic - Algeria".contains(lcidName)) return 0x1401;
		 if ("Arabic - Bahrain".contains(lcidName)) return 0x3c01;
		 if ("Arabic - Egypt".contains(lcidName)) return 0x0C01;
		 if ("Arabic - Iraq".contains(lcidName)) return 0x0801;
		 if ("Arabic - Jordan".contains(lcidName)) return 0x2C01;
		 if ("Arabic - Kuwait".contains(lcidName)) return 0x3401;
		 if ("Arabic - Lebanon".contains(lcidName)) return 0x3001;
		 if ("Arabic - Libya".contains(lcidName)) return 0x1001;
		 if ("Arabic - Morocco".contains(lcidName)) return 0x1801;
		 if ("Arabic - Oman".contains(lcidName)) return 0x2001;
		 if ("Arabic - Qatar".contains(lcidName)) return 0x4001;
		 if ("Arabic - Syria".contains(lcidName)) return 0x2801;
		 if ("Arabic - Tunisia".contains(lcidName)) return 0x1c01;
		 if ("Arabic - U.A.E.".contains(lcidName)) return 0x3801;
		 if ("Arabic - Yemen".contains(lcidName)) return 0x2401;
		 if ("Armenian - Armenia".contains(lcidName)) return 0x042B;
		 if ("Assamese".contains(lcidName)) return 0x044D;
		 if ("Azeri (Cyrillic)".contains(lcidName)) return 0x082C;
		 // Only this test and the English - Malaysia one use startsWith, so here the input must be
		 // a leading piece of the name. "Azeri" alone never gets here, since the Cyrillic entry
		 // above already contains it and returns 0x082C; "(Latin)" fails this test and runs on
		 // until "Serbian (Latin)" returns 0x081A.
		 if ("Azeri (Latin)".startsWith(lcidName)) return 0x042C;
		 if ("Basque".contains(lcidName)) return 0x042D;
		 if ("Belarusian".contains(lcidName)) return 0x0423;
		 // A place name can be claimed by an earlier language: "India" is found in "Bengali
		 // (India)" here and returns 0x0445, so English - India, Nepali - India, Sindhi - India
		 // and Urdu - India can only be picked by a longer fragment.
		 if ("Bengali (India)".contains(lcidName)) return 0x0445;
		 if ("Bengali (Bangladesh)".contains(lcidName)) return 0x0845;
		 if ("Bosnian (Bosnia/Herzegovina)".contains(lcidName)) return 0x141A;
		 if ("Bulgarian".contains(lcidName)) return 0x0402;
		 if ("Burmese".contains(lcidName)) return 0x0455;
		 if ("Catalan".contains(lcidName)) return 0x0403;
		 if ("Cherokee - United States".contains(lcidName)) return 0x045C;
		 if ("Chinese - People's Republic of China".contains(lcidName)) return 0x0804;
		 if ("Chinese - Singapore".contains(lcidName)) return 0x1004;
		 if ("Chinese - Taiwan".contains(lcidName)) return 0x0404;
		 if ("Chinese - Hong Kong SAR".contains(lcidName)) return 0x0C04;
		 if ("Chinese - Macao SAR".contains(lcidName)) return 0x1404;
		 // A short name placed before a longer one that starts with it takes every input both
		 // contain: "Croatian" returns 0x041A, and the Bosnia/Herzegovina variant below is reached
		 // only by input such as "Croatian (" or the full name. Kashmiri, Nepali, Punjabi,
		 // Romanian, Russian, Swedish and Urdu follow the same order with their longer variants.
		 if ("Croatian".contains(lcidName)) return 0x041A;
		 if ("Croatian (Bosnia/Herzegovina)".contains(lcidName)) return 0x101A;
		 if ("Czech".contains(lcidName)) return 0x0405;
		 if ("Danish".contains(lcidName)) return 0x0406;
		 if ("Divehi".contains(lcidName)) return 0x0465;
		 if ("Dutch - Netherlands".contains(lcidName)) return 0x0413;
		 if ("Dutch - Belgium".contains(lcidName)) return 0x0813;
		 if ("Edo".contains(lcidName)) return 0x0466;
		 // Any fragment shared by all English entries, such as "English" or "English -", returns
		 // the United States code here, while "United States" alone is already taken by the
		 // Cherokee entry and returns 0x045C.
		 if ("English - United States".contains(lcidName)) return 0x0409;
		 if ("English - United Kingdom".contains(lcidName)) return 0x0809;
		 if ("English - Australia".contains(lcidName)) return 0x0C09;
		 if ("English - Belize".contains(lcidName)) return 0x2809;
		 if ("English - Canada".contains(lcidName)) return 0x1009;
		 if ("English - Caribbean".contains(lcidName)) return 0x2409;
		 if ("English - Hong Kong SAR".contains(lcidName)) return 0x3C09;
		 if ("English - India".contains(lcidName)) return 0x4009;
		 if ("English - Indonesia".contains(lcidName)) return 0x3809;
		 if ("English - Ireland".contains(lcidName)) return 0x1809;
		 if ("English - Jamaica".contains(lcidName)) return 0x2009;
		 if ("English - Malaysia".startsWith(lcidName)) return 0x4409;
		 if ("English - New Zealand".contains(lcidName)) return 0x1409;
		 if ("English - Philippines".contains(lcidName)) return 0x3409;
		 if ("English - Singapore".contains(lcidName)) return 0x4809;
		 if ("English - South Africa".contains(lcidName)) return 0x1C09;
		 if ("English - Trinidad".contains(lcidName)) return 0x2C09;
		 if ("English - Zimbabwe".contains(lcidName)) return 0x3009;
		 if ("Estonian".contains(lcidName)) return 0x0425;
		 if ("Faroese".contains(lcidName)) return 0x0438;
		 if ("Farsi".contains(lcidName)) return 0x0429;
		 if ("Filipino".contains(lcidName)) return 0x0464;
		 if ("Finnish".contains(lcidName)) return 0x040B;
		 if ("French - France".contains(lcidName)) return 0x040C;
		 if ("French - Belgium".contains(lcidName)) return 0x080C;
		 if ("French - Cameroon".contains(lcidName)) return 0x2C0C;
		 if ("French - Canada".contains(lcidName)) return 0x0C0C;
		 if ("French - Democratic Rep. of Congo".contains(lcidName)) return 0x240C;
		 if ("French - Cote d'Ivoire".contains(lcidName)) return 0x300C;
		 if ("French - Haiti".contains(lcidName)) return 0x3C0C;
		 if ("French - Luxembourg".contains(lcidName)) return 0x140C;
		 if ("French - Mali".contains(lcidName)) return 0x340C;
		 if ("French - Monaco".contains(lcidName)) return 0x180C;
		 if ("French - Morocco".contains(lcidName)) return 0x380C;
		 if ("French - North Africa".contains(lcidName)) return 0xE40C;
		 if ("French - Reunion".contains(lcidName)) return 0x200C;
		 if ("French - Senegal".contains(lcidName)) return 0x280C;
		 if ("French - Switzerland".contains(lcidName)) return 0x100C;
		 if ("French - West Indies".contains(lcidName)) return 0x1C0C;
		 if ("Frisian - Netherlands".contains(lcidName)) return 0x0462;
		 if ("Fulfulde - Nigeria".contains(lcidName)) return 0x0467;
		 if ("FYRO Macedonian".contains(lcidName)) return 0x042F;
		 if ("Gaelic (Ireland)".contains(lcidName)) return 0x083C;
		 if ("Gaelic (Scotland)".contains(lcidName)) return 0x043C;
		 if ("Galician".contains(lcidName)) return 0x0456;
		 if ("Georgian".contains(lcidName)) return 0x0437;
		 if ("German - Germany".contains(lcidName)) return 0x0407;
		 if ("German - Austria".contains(lcidName)) return 0x0C07;
		 if ("German - Liechtenstein".contains(lcidName)) return 0x1407;
		 if ("German - Luxembourg".contains(lcidName)) return 0x1007;
		 if ("German - Switzerland".contains(lcidName)) return 0x0807;
		 if ("Greek".contains(lcidName)) return 0x0408;
		 if ("Guarani - Paraguay".contains(lcidName)) return 0x0474;
		 if ("Gujarati".contains(lcidName)) return 0x0447;
		 if ("Hausa - Nigeria".contains(lcidName)) return 0x0468;
		 if ("Hawaiian - United States".contains(lcidName)) return 0x0475;
		 if ("Hebrew".contains(lcidName)) return 0x040D;
		 if ("Hindi".contains(lcidName)) return 0x0439;
		 if ("Hungarian".contains(lcidName)) return 0x040E;
		 if ("Ibibio - Nigeria".contains(lcidName)) return 0x0469;
		 if ("Icelandic".contains(lcidName)) return 0x040F;
		 if ("Igbo - Nigeria".contains(lcidName)) return 0x0470;
		 if ("Indonesian".contains(lcidName)) return 0x0421;
		 if ("Inuktitut".contains(lcidName)) return 0x045D;
		 if ("Italian - Italy".contains(lcidName)) return 0x0410;
		 if ("Italian - Switzerland".contains(lcidName)) return 0x0810;
		 if ("Japanese".contains(lcidName)) return 0x0411;
		 if ("Kannada".contains(lcidName)) return 0x044B;
		 if ("Kanuri - Nigeria".contains(lcidName)) return 0x0471;
		 if ("Kashmiri".contains(lcidName)) return 0x0860;
		 if ("Kashmiri (Arabic)".contains(lcidName)) return 0x0460;
		 if ("Kazakh".contains(lcidName)) return 0x043F;
		 if ("Khmer".contains(lcidName)) return 0x0453;
		 if ("Konkani".contains(lcidName)) return 0x0457;
		 if ("Korean".contains(lcidName)) return 0x0412;
		 if ("Kyrgyz (Cyrillic)".contains(lcidName)) return 0x0440;
		 if ("Lao".contains(lcidName)) return 0x0454;
		 // "Azeri (Latin)" is checked earlier by its start only, so the input "Latin" reaches this
		 // entry; "English - Malaysia" likewise lets "Malay" through to the Malay entries.
		 if ("Latin".contains(lcidName)) return 0x0476;
		 if ("Latvian".contains(lcidName)) return 0x0426;
		 if ("Lithuanian".contains(lcidName)) return 0x0427;
		 if ("Malay - Malaysia".contains(lcidName)) return 0x043E;
		 if ("Malay - Brunei Darussalam".contains(lcidName)) return 0x083E;
		 if ("Malayalam".contains(lcidName)) return 0x044C;
		 if ("Maltese".contains(lcidName)) return 0x043A;
		 if ("Manipuri".contains(lcidName)) return 0x0458;
		 if ("Maori - New Zealand".contains(lcidName)) return 0x0481;
		 if ("Marathi".contains(lcidName)) return 0x044E;
		 if ("Mongolian (Cyrillic)".contains(lcidName)) return 0x0450;
		 if ("Mongolian (Mongolian)".contains(lcidName)) return 0x0850;
		 if ("Nepali".contains(lcidName)) return 0x0461;
		 if ("Nepali - India".contains(lcidName)) return 0x0861;
		 if ("Norwegian (Bokmål)".contains(lcidName)) return 0x0414;
		 if ("Norwegian (Nynorsk)".contains(lcidName)) return 0x0814;
		 if ("Oriya".contains(lcidName)) return 0x0448;
		 if ("Oromo".contains(lcidName)) return 0x0472;
		 if ("Papiamentu".contains(lcidName)) return 0x0479;
		 if ("Pashto".contains(lcidName)) return 0x0463;
		 if ("Polish".contains(lcidName)) return 0x0415;
		 if ("Portuguese - Brazil".contains(lcidName)) return 0x0416;
		 if ("Portuguese - Portugal".contains(lcidName)) return 0x0816;
		 if ("Punjabi".contains(lcidName)) return 0x0446;
		 if ("Punjabi (Pakistan)".contains(lcidName)) return 0x0846;
		 if ("Quecha - Bolivia".contains(lcidName)) return 0x046B;
		 if ("Quecha - Ecuador".contains(lcidName)) return 0x086B;
		 if ("Quecha - Peru".contains(lcidName)) return 0x0C6B;
		 if ("Rhaeto-Romanic".contains(lcidName)) return 0x0417;
		 if ("Romanian".contains(lcidName)) return 0x0418;
		 if ("Romanian - Moldava".contains(lcidName)) return 0x0818;
		 if ("Russian".contains(lcidName)) return 0x0419;
		 if ("Russian - Moldava".contains(lcidName)) return 0x0819;
		 if ("Sami (Lappish)".contains(lcidName)) return 0x043B;
		 if ("Sanskrit".contains(lcidName)) return 0x044F;
		 if ("Sepedi".contains(lcidName)) return 0x046C;
		 if ("Serbian (Cyrillic)".contains(lcidName)) return 0x0C1A;
		 if ("Serbian (Latin)".contains(lcidName)) return 0x081A;
		 if ("Sindhi - India".contains(lcidName)) return 0x0459;
		 if ("Sindhi - Pakistan".contains(lcidName)) return 0x0859;
		 if ("Sinhalese - Sri Lanka".contains(lcidName)) return 0x045B;
		 if ("Slovak".contains(lcidName)) return 0x041B;
		 if ("Slovenian".contains(lcidName)) return 0x0424;
		 if ("Somali".contains(lcidName)) return 0x0477;
		 if ("Sorbian".contains(lcidName)) return 0x042E;
		 // "Spanish - Spain" is contained in both Spain entries, so it returns the Modern Sort
		 // code here; the Traditional Sort code needs a fragment such as "Traditional".
		 if ("Spanish - Spain (Modern Sort)".contains(lcidName)) return 0x0C0A;
		 if ("Spanish - Spain (Traditional Sort)".contains(lcidName)) return 0x040A;
		 if ("Spanish - Argentina".contains(lcidName)) return 0x2C0A;
		 if ("Spanish - Bolivia".contains(lcidName)) return 0x400A;
		 if ("Spanish - Chile".contains(lcidName)) return 0x340A;
		 if ("Spanish - Colombia".contains(lcidName)) return 0x240A;
		 if ("Spanish - Costa Rica".contains(lcidName)) return 0x140A;
		 if ("Spanish - Dominican Republic".contains(lcidName)) return 0x1C0A;
		 if ("Spanish - Ecuador".contains(lcidName)) return 0x300A;
		 if ("Spanish - El Salvador".contains(lcidName)) return 0x440A;
		 if ("Spanish - Guatemala".contains(lcidName)) return 0x100A;
		 if ("Spanish - Honduras".contains(lcidName)) return 0x480A;
		 if ("Spanish - Latin America".contains(lcidName)) return 0xE40A;
		 if ("Spanish - Mexico".contains(lcidName)) return 0x080A;
		 if ("Spanish - Nicaragua".contains(lcidName)) return 0x4C0A;
		 if ("Spanish - Panama".contains(lcidName)) return 0x180A;
		 if ("Spanish - Paraguay".contains(lcidName)) return 0x3C0A;
		 if ("Spanish - Peru".contains(lcidName)) return 0x280A;
		 if ("Spanish - Puerto Rico".contains(lcidName)) return 0x500A;
		 if ("Spanish - United States".contains(lcidName)) return 0x540A;
		 if ("Spanish - Uruguay".contains(lcidName)) return 0x380A;
		 if ("Spanish - Venezuela".contains(lcidName)) return 0x200A;
		 if ("Sutu".contains(lcidName)) return 0x0430;
		 if ("Swahili".contains(lcidName)) return 0x0441;
		 if ("Swedish".contains(lcidName)) return 0x041D;
		 if ("Swedish - Finland".contains(lcidName)) return 0x081D;
		 if ("Syriac".contains(lcidName)) return 0x045A;
		 if ("Tajik".contains(lcidName)) return 0x0428;
		 if ("Tamazight (Arabic)".contains(lcidName)) return 0x045F;
		 if ("Tamazight (Latin)".contains(lcidName)) return 0x085F;
		 if ("Tamil".contains(lcidName)) return 0x0449;
		 if ("Tatar".contains(lcidName)) return 0x0444;
		 if ("Telugu".contains(lcidName)) return 0x044A;
		 if ("Thai".contains(lcidName)) return 0x041E;
		 if ("Tibetan - Bhutan".contains(lcidName)) return 0x0851;
		 if ("Tibetan - People's Republic of China".contains(lcidName)) return 0x0451;
		 if ("Tigrigna - Eritrea".contains(lcidName)) return 0x0873;
		 if ("Tigrigna - Ethiopia".contains(lcidName)) return 0x0473;
		 if ("Tsonga".contains(lcidName)) return 0x0431;
		 if ("Tswana".contains(lcidName)) return 0x0432;
		 if ("Turkish".contains(lcidName)) return 0x041F;
		 if ("Turkmen".contains(lcidName)) return 0x0442;
		 if ("Uighur - China".contains(lcidName)) return 0x0480;
		 if ("Ukrainian".contains(lcidName)) return 0x0422;
		 if ("Urdu".contains(lcidName)) return 0x0420;
		 if ("Urdu - India".contains(lcidName)) return 0x0820;
		 if ("Uzbek (Cyrillic)".contains(lcidName)) return 0x0843;
		 if ("Uzbek (Latin)".contains(lcidName)) return 0x0443;
		 if ("Venda".contains(lcidName)) return 0x0433;
		 if ("Vietnamese".contains(lcidName)) return 0x042A;
		 if ("Welsh".contains(lcidName)) return 0x0452;
		 if ("Xhosa".contains(lcidName)) return 0x0434;
		 // "Yi" is checked before "Yiddish", so the input "Yi" returns 0x0478 and the Yiddish code
		 // needs a longer fragment.
		 if ("Yi".contains(lcidName)) return 0x0478;
		 if ("Yiddish".contains(lcidName)) return 0x043D;
		 if ("Yoruba".contains(lcidName)) return 0x046A;
		 if ("Zulu".contains(lcidName)) return 0x0435;
		 if ("HID (Human Interface Device)".contains(lcidName)) return 0x04ff;

		// Reached only when no entry contains the input; no entry above returns 0, so callers can
		// tell a miss from a hit by this value.
		return 0;
	}

	/**
	 * 全角カタカナ⇒半角カタカナ変換マップBean
	 */
	public static final Map<Character, List<Character>> FULLTOHALF_KATAKANA;
	static {
		// Built in this static block before FULLTOHALF_KATAKANA is assigned, so any code that can
		// read the field sees every entry below. Keys are single full-width katakana characters;
		// each value lists, in order, the one or two half-width characters to emit for that key.
		Map<Character, List<Character>> map = new HashMap<Character, List<Character>>();
		map.put('ァ', Arrays.asList('ｧ'));
		map.put('ア', Arrays.asList('ｱ'));
		map.put('ィ', Arrays.asList('ｨ'));
		map.put('イ', Arrays.asList('ｲ'));
		map.put('ゥ', Arrays.asList('ｩ'));
		map.put('ウ', Arrays.asList('ｳ'));
		map.put('ェ', Arrays.asList('ｪ'));
		map.put('エ', Arrays.asList('ｴ'));
		map.put('ォ', Arrays.asList('ｫ'));
		map.put('オ', Arrays.asList('ｵ'));
		map.put('カ', Arrays.asList('ｶ'));
		// A voiced kana has no single half-width form, so it becomes two characters: the base
		// half-width kana followed by the half-width voiced mark ﾞ. A converter must append the
		// whole list, so output can be longer than input: "ガカ" becomes "ｶﾞｶ", three characters
		// from two.
		map.put('ガ', Arrays.asList('ｶ', 'ﾞ'));
		map.put('キ', Arrays.asList('ｷ'));
		map.put('ク', Arrays.asList('ｸ'));
		map.put('グ', Arrays.asList('ｸ', 'ﾞ'));
		map.put('ケ', Arrays.asList('ｹ'));
		map.put('ゲ', Arrays.asList('ｹ', 'ﾞ'));
		map.put('コ', Arrays.asList('ｺ'));
		map.put('ゴ', Arrays.asList('ｺ', 'ﾞ'));
		map.put('サ', Arrays.asList('ｻ'));
		map.put('シ', Arrays.asList('ｼ'));
		map.put('ジ', Arrays.asList('ｼ', 'ﾞ'));
		map.put('ス', Arrays.asList('ｽ'));
		map.put('ズ', Arrays.asList('ｽ', 'ﾞ'));
		map.put('セ', Arrays.asList('ｾ'));
		map.put('ゼ', Arrays.asList('ｾ', 'ﾞ'));
		map.put('ソ', Arrays.asList('ｿ'));
		map.put('ゾ', Arrays.asList('ｿ', 'ﾞ'));
		map.put('タ', Arrays.asList('ﾀ'));
		map.put('ダ', Arrays.asList('ﾀ', 'ﾞ'));
		map.put('チ', Arrays.asList('ﾁ'));
		map.put('ヂ', Arrays.asList('ﾁ', 'ﾞ'));
		map.put('ッ', Arrays.asList('ｯ'));
		map.put('ツ', Arrays.asList('ﾂ'));
		map.put('ヅ', Arrays.asList('ﾂ', 'ﾞ'));
		map.put('テ', Arrays.asList('ﾃ'));
		map.put('デ', Arrays.asList('ﾃ', 'ﾞ'));
		map.put('ト', Arrays.asList('ﾄ'));
		map.put('ド', Arrays.asList('ﾄ', 'ﾞ'));
		map.put('ナ', Arrays.asList('ﾅ'));
		map.put('ニ', Arrays.asList('ﾆ'));
		map.put('ヌ', Arrays.asList('ﾇ'));
		map.put('ネ', Arrays.asList('ﾈ'));
		map.put('ノ', Arrays.asList('ﾉ'));
		map.put('ハ', Arrays.asList('ﾊ'));
		map.put('バ', Arrays.asList('ﾊ', 'ﾞ'));
		// Semi-voiced kana use the same two-character form but end in ﾟ instead of ﾞ, so バ and パ
		// share the base ﾊ and differ only in their second character.
		map.put('パ', Arrays.asList('ﾊ', 'ﾟ'));
		map.put('ヒ', Arrays.asList('ﾋ'));
		map.put('ビ', Arrays.asList('ﾋ', 'ﾞ'));
		map.put('ピ', Arrays.asList('ﾋ', 'ﾟ'));
		map.put('フ', Arrays.asList('ﾌ'));
		map.put('ブ', Arrays.asList('ﾌ', 'ﾞ'));
		map.put('プ', Arrays.asList('ﾌ', 'ﾟ'));
		map.put('ヘ', Arrays.asList('ﾍ'));
		map.put('ベ', Arrays.asList('ﾍ', 'ﾞ'));
		map.put('ペ', Arrays.asList('ﾍ', 'ﾟ'));
		map.put('ホ', Arrays.asList('ﾎ'));
		map.put('ボ', Arrays.asList('ﾎ', 'ﾞ'));
		map.put('ポ', Arrays.asList('ﾎ', 'ﾟ'));
		map.put('マ', Arrays.asList('ﾏ'));
		map.put('ミ', Arrays.asList('ﾐ'));
		map.put('ム', Arrays.asList('ﾑ'));
		map.put('メ', Arrays.asList('ﾒ'));
		map.put('モ', Arrays.asList('ﾓ'));
		map.put('ャ', Arrays.asList('ｬ'));
		map.put('ヤ', Arrays.asList('ﾔ'));
		map.put('ュ', Arrays.asList('ｭ'));
		map.put('ユ', Arrays.asList('ﾕ'));
		map.put('ョ', Arrays.asList('ｮ'));
		map.put('ヨ', Arrays.asList('ﾖ'));
		map.put('ラ', Arrays.asList('ﾗ'));
		map.put('リ', Arrays.asList('ﾘ'));
		map.put('ル', Arrays.asList('ﾙ'));
		map.put('レ', Arrays.asList('ﾚ'));
		map.put('ロ', Arrays.asList('ﾛ'));
		// Both ヮ and ワ map to ﾜ, so the small and normal forms of this kana become the same
		// character and the table cannot be inverted into a one-to-one half-to-full map; the other
		// small kana keep their own small half-width forms such as ｧ and ｯ.
		map.put('ヮ', Arrays.asList('ﾜ'));
		map.put('ワ', Arrays.asList('ﾜ'));
		map.put('ヲ', Arrays.asList('ｦ'));
		map.put('ン', Arrays.asList('ﾝ'));
		// ヴ is split like the voiced kana, into its base ｳ plus the voiced mark.
		map.put('ヴ', Arrays.asList('ｳ', 'ﾞ'));
		// The wrapper makes put, remove and clear on the published map throw
		// UnsupportedOperationException, and the lists inside come from Arrays.asList and are
		// fixed-size. A lookup for a character that is not a key, such as hiragana or an already
		// half-width kana, returns null, and callers must handle that case themselves.
		FULLTOHALF_KATAKANA = Collections.unmodifiableMap(map);
	}
}
