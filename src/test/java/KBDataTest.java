/*
 * Checks KBData's rules on small 2 x 2 puzzles of two-character wards. It covers how typed wards
 * number overlap characters, and how tidying, sorting, moving and resizing keep wards, overlap
 * chars, answers and overlapNum in step. It also checks which errors checkQuestion reports, and
 * how the save, load and solution strings round-trip or refuse input that does not fit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The puzzle rules that the editor's menus and the player rest on.
 */
public class KBDataTest {

	/** A 2 x 2 puzzle of two characters a word, typed in order. */
	static KBData puzzle(String... words) {
		// Ward t is row t % 2 of column t / 2, and the words fill places 0, 1, 2 and 3 in order.
		KBData d = new KBData(2, 2, 2);
		for (int t = 0; t < words.length; t++) d.setWard(t, words[t]);
		return d;
	}

	@Test
	public void typedCharactersInTwoWordsBecomeNumberedAndStayWhenRemoved() {
		KBData d = puzzle("一石", "石二", "二一");
		// 石 joins when 石二 is typed; 二 and then 一 join together with 二一, in the order they stand in
		// it. So ward 0, 一石, is numbered 3 and 1.
		assertEquals(Arrays.asList("石", "二", "一"), d.overlapChar);
		assertArrayEquals(new int[] {3, 1}, d.overlapNum[0]);
		assertArrayEquals(new int[] {-1, -1}, d.overlapNum[3]);
		d.setWard(2, "");
		assertEquals(Arrays.asList("石", "二", "一"), d.overlapChar);
		assertArrayEquals(new int[] {3, 1}, d.overlapNum[0]);
		assertArrayEquals(new int[] {-1, -1}, d.overlapNum[2]);
	}

	@Test
	public void removeOverlapCharDropsEmptyRepeatedAndSingleWithTheirAnswers() {
		KBData d = puzzle("一石", "石二", "二一");
		d.setWard(2, "");
		// The overlap line becomes 石, empty, 二, 石, 一, with answers a to e. With ward 2 cleared,
		// only 石 still stands in two wards. The backward loop keeps the first 石 and drops the
		// later copy.
		assertTrue(d.setLoadString(d.getSaveString(true).replace("石,二,一", "石,,二,石,一").replace(",,\n", "a,b,c,d,e\n").split("\n"), true));
		d.removeOverlapChar();
		assertEquals(Arrays.asList("石"), d.overlapChar);
		assertEquals(Arrays.asList("a"), d.answer);
		assertArrayEquals(new int[] {-1, -1}, d.overlapNum[2]);
	}

	@Test
	public void sortWordsAscendingWithEmptyLast() {
		KBData d = puzzle("石二", "", "一石");
		d.sortWords();
		// Empty wards collect at the end. 一石 now comes first, and its 一, never in a second ward,
		// is a shown character.
		assertArrayEquals(new String[] {"一石", "石二", "", ""}, d.ward);
		assertArrayEquals(new int[] {0, 1}, d.overlapNum[0]);
	}

	@Test
	public void movesShiftTheOnesBetweenAndAnswersFollow() {
		KBData d = puzzle("一石", "石二", "二一", "三");
		d.moveWard(0, 2);
		// Removing index 0 and inserting at index 2 shifts the two wards between them up; the
		// answer x travels with 石.
		assertArrayEquals(new String[] {"石二", "二一", "一石", "三"}, d.ward);
		d.setAnswer(0, "x");
		d.moveOverlapChar(0, 2);
		assertEquals(Arrays.asList("二", "一", "石"), d.overlapChar);
		assertEquals(Arrays.asList("", "", "x"), d.answer);
		assertArrayEquals(new int[] {3, 1}, d.overlapNum[0]);
	}

	@Test
	public void changeSizeKeepsRowAndColumnAndCuts() {
		KBData d = puzzle("一石", "石二", "二一", "一三");
		// New place t is row t % 3 of column t / 3. Rows 0 and 1 of column 0 keep their words, cut
		// to one character; row 2 did not exist before and is empty. Height 1 then keeps only row
		// 0 of column 0.
		d.changeSize(3, 1, 1);
		assertArrayEquals(new String[] {"一", "石", ""}, d.ward);
		assertEquals(1, d.charMax);
		assertEquals(3, d.overlapNum.length);
		d.changeSize(1, 2, 2);
		assertArrayEquals(new String[] {"一", ""}, d.ward);
	}

	@Test
	public void checkQuestionFindsEachKindWithItsPlaces() {
		KBData d = puzzle("一石", "石二", "一石", "三四");
		// The overlap line becomes 石, 一, empty, 二, 石, so each error kind appears once. The errors
		// are: same words 0 and 2, 三四 with no overlap, 石 repeated at 0 and 4, empty char 2, and 二
		// in only one ward.
		assertTrue(d.setLoadString(d.getSaveString(false).replace("石,一", "石,一,,二,石").split("\n"), false));
		List<String> found = new ArrayList<String>();
		for (KBError er : d.checkQuestion()) found.add(er.type + ":" + er.pos1 + ":" + er.pos2);
		assertEquals(Arrays.asList("4:0:2", "2:3:-1", "5:0:4", "1:2:-1", "3:3:-1"), found);
		assertEquals(KBError.ER_NO_INPUT_WARD, puzzle("一石", "石一").checkQuestion().get(0).type);
	}

	@Test
	public void saveStringLoadsBackWithOrWithoutAnswers() {
		KBData d = puzzle("一石", "石二", "二一");
		d.setAnswer(1, "二");
		String saved = d.getSaveString(true);
		String br = System.getProperty("line.separator");
		// The empty fourth ward gives an empty line, and three answers of which only the middle is
		// set join to ,二,.
		assertEquals(String.join(br, "2,2,2", "一石", "石二", "二一", "", "石,二,一", ",二,") + br, saved);
		KBData e = new KBData(1, 1, 1);
		assertTrue(e.setLoadString(saved.split(br), true));
		assertEquals(saved, e.getSaveString(true));
		assertTrue(e.setLoadString(d.getSaveString(false).split(br), false));
		assertEquals(Arrays.asList("", "", ""), e.answer);
		// All three answers are empty, so all three are wrong; setting one to match leaves two.
		assertEquals(3, e.checkAnswer());
		e.setAnswer(0, "石");
		assertEquals(2, e.checkAnswer());
	}

	@Test
	public void loadThatDoesNotFitKeepsThePuzzle() {
		KBData d = puzzle("一石", "石二");
		String saved = d.getSaveString(true);
		// In order: too few lines for a 2 x 2 puzzle with answers (seven needed), zero height, a
		// non-number, only two sizes, a ward longer than charMax, two answers for one char, and a
		// two-character answer.
		String[][] bad = {
			{"2,2,2", "一石", "石二", "", ""},
			{"0,2,2", "", "", ""},
			{"a,2,2", "", "", "", "", "", ""},
			{"2,2", "", "", "", "", "", ""},
			{"2,2,2", "一石二", "", "", "", "石", ""},
			{"2,2,2", "", "", "", "", "石", "a,b"},
			{"2,2,2", "", "", "", "", "石", "ab"},
		};
		for (String[] lines : bad) assertFalse(d.setLoadString(lines, true));
		assertEquals(saved, d.getSaveString(true));
		// A 1 x 2 puzzle with answers needs five lines; the empty overlap line means no chars, and
		// the empty answer line means no answers.
		assertTrue(d.setLoadString(new String[] {"1,2,1", "", "", "", ""}, true));
	}

	@Test
	public void solutionStringFitsOrKeepsTheAnswers() {
		KBData d = puzzle("一石", "石二");
		d.setAnswer(0, "石");
		assertEquals("解答の数が重複文字の数と合いません。", d.setSolutionString(new String[] {"a,b"}));
		assertEquals("1文字でない解答があります。", d.setSolutionString(new String[] {"ab"}));
		assertEquals(Arrays.asList("石"), d.answer);
		// Removing 石 leaves an empty first line, which stands for one empty answer because exactly
		// one is expected.
		assertNull(d.setSolutionString(d.getSolutionString().replace("石", "").split("\n", -1)));
		assertEquals(Arrays.asList(""), d.answer);
		assertEquals("解答データがありません。", d.setSolutionString(new String[0]));
	}
}
