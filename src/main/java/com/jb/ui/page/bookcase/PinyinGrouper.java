/*
 * Orders books by their initial key (coverUrl) along the alphabet chosen by Settings2.zoomLevel.
 * It returns a new list with a Folder header before each run of books sharing a group letter, with
 * initials outside that alphabet grouped under "#". The given list is emptied. When any book is
 * given, the static letterIndex is rebuilt to map each alphabet letter to a header position in the
 * returned list.
 */
package com.jb.ui.page.bookcase;

import com.jb.book.config.Settings2;
import com.jb.data.BookRecord;
import com.jb.data.Folder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 书分组
 */
public final class PinyinGrouper {
	/* 字母到分组列表位置的索引 */
	public static Map letterIndex = new HashMap();

	/**
	 * 册子分组
	 *
	 * @param books
	 *            ArrayList
	 * @return ArrayList
	 */
	public static ArrayList groupByInitial(ArrayList books) {
		String[] letters;
		switch (Settings2.zoomLevel) {
		case 1: // Hangul
			letters = PinYinNav.hangulLetters;
			break;
		case 2: // cyrillic
			letters = PinYinNav.cyrillicLetters;
			break;
		case 3: // polish
			letters = PinYinNav.polishLetters;
			break;
		default: // english
			letters = PinYinNav.latinLetters;
			break;
		}

		ArrayList bookList = new ArrayList();

		for (int i = 0; i < letters.length; i++) { // by every letters 按照字母顺序把书籍加入
			String letter = letters[i];
			boolean complete = true;
			// Matching books are expected to be contiguous: once a run of matches ends the scan
			// stops, and j-- keeps the index right after a removal.
			for (int j = 0; j < books.size(); j++) {
				String f = ((BookRecord) books.get(j)).coverUrl.substring(0, 1);
				if (letter.equals(f)) {
					complete = false; // 此处字母还没查找完毕
					bookList.add((BookRecord) books.remove(j));
					j--;
				} else if (complete == false)
					break; // 字母查找完毕
			}
		}

		// Books whose initial matches no alphabet letter keep their order at the end.
		bookList.addAll(books);
		books.clear();

		ArrayList bookList2 = new ArrayList();

		if (bookList.size() != 0) {
			Map map = new HashMap();
			String preLetter = "";

			int delta = 0;
			for (int i = 0; i < bookList.size(); i++) {
				BookRecord b = (BookRecord) bookList.get(i);

				String f = b.coverUrl.substring(0, 1);

				String letter = "#";
				char c = f.charAt(0);
				switch (Settings2.zoomLevel) {
				case 0:
				default:
					if (c >= 'A' && c <= 'Z') {
						letter = String.valueOf((char) c);
					}
					break;

				case 1:
					if (c >= (char) 0x3131 && c <= (char) 0x314e) { // 초성
						letter = String.valueOf((char) c);
					}
					break;

				case 2:
					if (c >= (char) 0x0410 && c <= (char) 0x0415 // А~Е
							|| c >= (char) 0x0416 && c <= (char) 0x042f // Ж~Я
							|| c == (char) 0x0401) // Ё
					{
						letter = String.valueOf((char) c);
					}
					break;

				case 3:
					if ((c >= 'A' && c <= 'Z') // upper case A ~ Z
							|| (c >= 0x00D3 && c <= 0x017B && (c == 0x0104 // Ą
									|| c == 0x0106 // Ć
									|| c == 0x0118 // Ę
									|| c == 0x0141 // Ł
									|| c == 0x0143 // Ń
									|| c == 0x00D3 // Ó
									|| c == 0x015A // Ś
									|| c == 0x0179 // Ź
							|| c == 0x017B // Ż
							)))
					{
						letter = String.valueOf((char) c);
					}
					break;
				}

				if (!letter.equals(preLetter)) {
					bookList2.add(new Folder(letter));
					bookList2.add(b);

					// i + delta is the header's index in bookList2, e.g. A1, A2, B1 put header A
					// at 0 and header B at 2 + 1 = 3.
					map.put(letter, i + delta);
					delta++;
					preLetter = letter;
				} else {
					bookList2.add(b);
				}
			}

			buildIndexMap(map);

		}

		return bookList2;
	}

	private static void buildIndexMap(Map map) {
		letterIndex.clear();

		Integer last = 0;
		String[] letter;
		switch (Settings2.zoomLevel) {
		case 1: // Hangul
			letter = PinYinNav.hangulLetters;
			break;
		case 2: // cyrillic
			letter = PinYinNav.cyrillicLetters;
			break;
		case 3: // polish
			letter = PinYinNav.polishLetters;
			break;
		default: // english
			letter = PinYinNav.latinLetters;
			break;
		}

		for (int i = 0; i < letter.length; i++) {
			String m = letter[i];
			if (map.get(m) != null) {
				last = (Integer) map.get(m);
			}

			// Letters with no books take the position of the nearest earlier letter, or 0 before
			// any, e.g. {A:0, C:5} gives B 0 and D 5.
			letterIndex.put(m, last);
		}
	}
}
