/*
 * Exercises TranswhizUserDataAccess on the user database that a started MainActivity puts in
 * place. Bookmark lists are added under a type number, read back by type, resolved to a table name
 * and deleted by that name, and each list's words and the lookup history table share the same item
 * calls. Notes go through a second instance opened on "UserData" and "MyDatas.sqlite". The calls
 * report success as 0 and a duplicate, missing or empty case as -1, while the reads return counts
 * and fill the BookmarkData, ArrayList or MyNoteData that is passed in. Each test starts its own
 * activity, so no test sees another test's rows.
 */
package com.selvilia.transwhizlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvilia.transwhizlibrary.data.MyNoteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bookmark lists, their words, notes and the lookup history, in the files the start puts in place.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataAccessTest {

	static MainActivity start() {
		return ScreensTest.start().get();
	}

	/**
	 * The translation is the word followed by "!", so "bus" is stored with "bus!", which lets the
	 * tests check that translations come back.
	 */
	static BookmarkItem item(String sWord, String sKanzi, int iProDictIndex) {
		BookmarkItem bookItem = new BookmarkItem();
		bookItem.sWord = sWord;
		bookItem.sKanzi = sKanzi;
		bookItem.sTranslation = sWord + "!";
		bookItem.iProDictIndex = iProDictIndex;
		return bookItem;
	}

	/**
	 * Each word is written followed by its dictionary index, so ship, bus and train from
	 * dictionary 0 give "ship0 bus0 train0"; trim drops the last space, and an empty list gives
	 * "".
	 */
	static String words(ArrayList<BookmarkItem> aryItems) {
		String sWords = "";
		for (BookmarkItem bookItem : aryItems)
			sWords += bookItem.sWord + bookItem.iProDictIndex + " ";
		return sWords.trim();
	}

	@Test
	public void listsAreAddedFoundAndDeleted() {
		TranswhizUserDataAccess access = new TranswhizUserDataAccess(start());
		// The second argument is the type that readBookmarks filters on.
		assertEquals(0, access.addBookmark("Travel", 3, 0));
		assertEquals(0, access.addBookmark("Animals", 3, 0));
		assertEquals(0, access.addBookmark("Food", 1, 0));
		// A name that is already taken returns -1 even when the type differs.
		assertEquals(-1, access.addBookmark("Travel", 1, 0));
		// Only the bundled list is system-provided; "Food" is the user's own
		assertTrue(access.checkIfSystemProvidedBookmarkExist(3));
		assertFalse(access.checkIfSystemProvidedBookmarkExist(1));

		ArrayList<BookmarkData> aryLists = new ArrayList<BookmarkData>();
		// Only the type 3 lists come back, sorted by name, including the bundled "Common words";
		// "Food" has type 1 and is left out.
		assertEquals(3, access.readBookmarks(aryLists, 3));
		assertEquals("Animals", aryLists.get(0).sName);
		assertEquals("Common words", aryLists.get(1).sName);
		assertEquals("Travel", aryLists.get(2).sName);
		// With no type 4 list the call returns 0 and the list is emptied, so readBookmarks clears
		// its output before filling it.
		assertEquals(0, access.readBookmarks(aryLists, 4));
		assertTrue(aryLists.isEmpty());

		BookmarkData bookmark = new BookmarkData();
		access.getBookmarkTableName("Travel", bookmark);
		assertEquals("Travel", bookmark.sName);
		// Every list gets its own table, whose name begins with "Table"; the item calls take this
		// table name, not the list name.
		assertTrue(bookmark.sTable.startsWith("Table"));
		String sTravelTable = bookmark.sTable;
		// An unknown name sets both fields to "", so nothing from the previous lookup remains in
		// bookmark.
		access.getBookmarkTableName("Nothing", bookmark);
		assertEquals("", bookmark.sName);
		assertEquals("", bookmark.sTable);

		// The bundled list, and its one word.
		access.getSystemProvidedBookmark(3, bookmark);
		assertEquals("Common words", bookmark.sName);
		assertEquals(1, bookmark.iSystemProvided);
		ArrayList<BookmarkItem> aryItems = new ArrayList<BookmarkItem>();
		// readBookmarkItems returns the number of words it put into aryItems.
		assertEquals(1, access.readBookmarkItems(bookmark.sTable, aryItems));
		assertEquals("你好", aryItems.get(0).sWord);
		assertEquals("hello", aryItems.get(0).sTranslation);
		// When no system list has the type, sTable is set to "".
		access.getSystemProvidedBookmark(1, bookmark);
		assertEquals("", bookmark.sTable);

		assertEquals(0, access.deleteBookmark(sTravelTable));
		access.getBookmarkTableName("Travel", bookmark);
		assertEquals("", bookmark.sTable);
		assertEquals(2, access.readBookmarks(aryLists, 3));
		// Deleting the same table a second time returns -1, and the freed name can then be added
		// again.
		assertEquals(-1, access.deleteBookmark(sTravelTable));
		assertEquals(0, access.addBookmark("Travel", 3, 0));
	}

	@Test
	public void wordsAreAddedNewestFirstCheckedAndRemovedInListsAndHistory() {
		TranswhizUserDataAccess access = new TranswhizUserDataAccess(start());
		BookmarkData bookmark = new BookmarkData();
		access.addBookmark("Travel", 3, 0);
		access.getBookmarkTableName("Travel", bookmark);
		String sTable = bookmark.sTable;
		ArrayList<BookmarkItem> aryItems = new ArrayList<BookmarkItem>();

		assertEquals(0, access.addItemToBookmark(sTable, "train", "", "train!", 0));
		// Items added later come first: train is added alone, then bus and ship in that order, so
		// the list reads ship, bus, train.
		assertEquals(0, access.addItemsToBookmark(sTable, new ArrayList<BookmarkItem>(
				Arrays.asList(item("bus", "", 0), item("ship", "", 0))), false));
		assertEquals(3, access.readBookmarkItems(sTable, aryItems));
		assertEquals("ship0 bus0 train0", words(aryItems));
		assertEquals("train!", aryItems.get(2).sTranslation);

		// An empty batch is refused with -1.
		assertEquals(-1, access.addItemsToBookmark(sTable, new ArrayList<BookmarkItem>(), false));
		access.addItemToBookmark(sTable, "bus", "", "bus!", 0);
		// Adding "bus" again stores a second row, and the check then gives 2 instead of 1; 1 and 0
		// below mean one match and none.
		assertEquals(2, access.ifItemInBookmark(sTable, "bus", "", 0));

		// Reversed, a batch comes back in its own order; the history table takes the same calls.
		access.createLookupHistoryTableIfNotExist("LookupHistory");
		assertEquals(0, access.addItemsToBookmark("LookupHistory", new ArrayList<BookmarkItem>(
				Arrays.asList(item("駅", "えき", 2), item("car", "", 0), item("car", "", 1))), true));
		// Calling this on a table that already exists keeps its rows, as the count of 3 that
		// follows shows.
		access.createLookupHistoryTableIfNotExist("LookupHistory");
		assertEquals(3, access.readBookmarkItems("LookupHistory", aryItems));
		// car0 and car1 are both kept, since rows differ by dictionary index as well as by word.
		assertEquals("駅2 car0 car1", words(aryItems));
		assertEquals("えき", aryItems.get(0).sKanzi);
		assertEquals(1, access.ifItemInBookmark("LookupHistory", "駅", "えき", 2));
		// The kanzi is part of the match, so an empty kanzi does not find the row stored with
		// "えき".
		assertEquals(0, access.ifItemInBookmark("LookupHistory", "駅", "", 2));

		// Only the word stored from the same dictionary goes.
		assertEquals(0, access.removeItemFromBookmark("LookupHistory", "car", "", 1));
		// With no row left to match, the same removal gives -1.
		assertEquals(-1, access.removeItemFromBookmark("LookupHistory", "car", "", 1));
		assertEquals(1, access.ifItemInBookmark("LookupHistory", "car", "", 0));
		assertEquals(0, access.ifItemInBookmark("LookupHistory", "car", "", 1));

		assertEquals(0, access.removeAllItemsFromBookmark(sTable));
		assertEquals(0, access.readBookmarkItems(sTable, aryItems));
		access.getBookmarkTableName("Travel", bookmark);
		assertEquals(sTable, bookmark.sTable);
	}

	@Test
	public void notesAreSavedChangedAndDeletedBySavingBlank() {
		// This constructor opens another folder and file, which are where the notes are stored.
		TranswhizUserDataAccess notes = new TranswhizUserDataAccess(start(), "UserData", "MyDatas.sqlite");
		MyNoteData mynote = new MyNoteData();
		assertEquals(-1, notes.readMyNoteData("駅", "えき", 2, mynote));
		// A blank text for a note that does not exist returns -1; two spaces count as blank.
		assertEquals(-1, notes.updateMyNoteData("駅", "えき", 2, "  "));
		assertEquals(0, notes.updateMyNoteData("駅", "えき", 2, "station"));
		// Notes are keyed by word, kana and dictionary index, so index 1 holds a separate note.
		assertEquals(0, notes.updateMyNoteData("駅", "えき", 1, "other"));
		assertEquals(0, notes.readMyNoteData("駅", "えき", 2, mynote));
		assertEquals("station", mynote.sNote);
		assertEquals(0, notes.updateMyNoteData("駅", "えき", 2, "train station"));
		assertEquals(0, notes.readMyNoteData("駅", "えき", 2, mynote));
		assertEquals("train station", mynote.sNote);
		// Saving only whitespace deletes the note: the next read returns -1 and sets sNote to "".
		assertEquals(0, notes.updateMyNoteData("駅", "えき", 2, " "));
		assertEquals(-1, notes.readMyNoteData("駅", "えき", 2, mynote));
		assertEquals("", mynote.sNote);
		// Deleting the note of dictionary 2 leaves the note of dictionary 1 untouched.
		assertEquals(0, notes.readMyNoteData("駅", "えき", 1, mynote));
		assertEquals("other", mynote.sNote);
	}
}
