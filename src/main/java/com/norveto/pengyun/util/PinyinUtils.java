package com.norveto.pengyun.util;

import android.content.res.AssetManager;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chinese to lower-case pinyin without tones, through pinyin4j. pinyin4j gives a character's
 * first reading, so words with another reading (重庆 chong qing, 厦门 xia men) are read from the
 * asset POLYPHONE_FILE, one "word=syllable syllable" per line, loaded by setContent.
 */
public class PinyinUtils {

	public static final String POLYPHONE_FILE = "polyphone.txt";
	private static final Map<String, String[]> words = new HashMap<String, String[]>();
	private static int maxWordLength = 0;
	private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Loads the word readings from the assets; without the file every character keeps its first
	 * reading.
	 */
	public static void setContent(AssetManager assetManager) {
		words.clear();
		maxWordLength = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					assetManager.open(POLYPHONE_FILE), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int eq = line.indexOf('=');
					if (eq <= 0)
						continue;
					String word = line.substring(0, eq).trim();
					words.put(word, line.substring(eq + 1).trim().toLowerCase().split("\\s+"));
					maxWordLength = Math.max(maxWordLength, word.length());
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			LogUtils.e("no " + POLYPHONE_FILE + ": " + e, false);
		}
	}

	/**
	 * Full pinyin, e.g. 北京 gives "beijing".
	 */
	public static String chineseToPinYinF(String text) throws BadHanyuPinyinOutputFormatCombination {
		StringBuilder sb = new StringBuilder();
		for (String syllable : syllables(text))
			sb.append(syllable);
		return sb.toString();
	}

	/**
	 * Initials (简写), e.g. 北京 gives "bj".
	 */
	public static String chineseToPinYinS(String text) throws BadHanyuPinyinOutputFormatCombination {
		StringBuilder sb = new StringBuilder();
		for (String syllable : syllables(text))
			sb.append(syllable.charAt(0));
		return sb.toString();
	}

	/**
	 * One syllable per Chinese character; any other character stands for itself.
	 */
	private static List<String> syllables(String text) throws BadHanyuPinyinOutputFormatCombination {
		List<String> result = new ArrayList<String>();
		int i = 0;
		while (i < text.length()) {
			String[] known = null;
			int len = Math.min(maxWordLength, text.length() - i);
			for (; len > 0; len--) {
				known = words.get(text.substring(i, i + len));
				if (known != null)
					break;
			}
			if (known != null) {
				for (String s : known)
					result.add(s);
				i += len;
				continue;
			}
			char c = text.charAt(i++);
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			result.add(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return result;
	}
}
