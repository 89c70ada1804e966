import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The puzzle: height x width wards of at most charMax characters, numbered down each column
 * first (t = column * height + row), and the overlap characters, each with one answer.
 */
public class KBData {
	int				height;
	int				width;
	int				charMax;
	String[]		ward;
	ArrayList<String>		overlapChar;
	ArrayList<String>		answer;
	int[][]			overlapNum;		//-1 -> no char, 0 -> shown char, 1 to N -> overlap char No.
	
	public KBData(int ht, int wd, int chMx)
	{
		height = ht;
		width = wd;
		charMax = chMx;
		ward = new String[ht * wd];
		Arrays.fill(ward, "");
		overlapChar = new ArrayList<String>();
		answer = new ArrayList<String>();
		setOverlapNum();
	}
	
	public int getTotalNum()
	{
		return (height * width);
	}
	
	/**
	 * Each character of the new ward that now stands in another ward too is appended as an
	 * overlap character; none is dropped, so the numbers stay put while the author types.
	 */
	public void setWard(int t, String str)
	{
		String		ch;
		
		ward[t] = str;
		for (int c = 0; c < str.length(); c++) {
			ch = str.substring(c, c + 1);
			if ((overlapChar.contains(ch) == false) && (countWard(ch) >= 2)) {
				overlapChar.add(ch);
				answer.add("");
			}
		}
		setOverlapNum();
	}
	
	public void setAnswer(int o, String str)
	{
		answer.set(o, str);
	}
	
	/*** 重複文字整理 ***/
	public void removeOverlapChar()
	{
		String		ch;
		
		for (int o = overlapChar.size() - 1; o >= 0; o--) {
			ch = overlapChar.get(o);
			if ((ch.length() == 0) || (overlapChar.indexOf(ch) < o) || (countWard(ch) < 2)) {
				overlapChar.remove(o);
				answer.remove(o);
			}
		}
		setOverlapNum();
	}
	
	/*** 熟語並び替え ***/
	public void sortWords()
	{
		ArrayList<String>	list;
		
		list = new ArrayList<String>();
		for (int t = 0; t < ward.length; t++) {
			if (ward[t].length() > 0)
				list.add(ward[t]);
		}
		Collections.sort(list);
		for (int t = 0; t < ward.length; t++)
			ward[t] = (t < list.size()) ? list.get(t) : "";
		setOverlapNum();
	}
	
	public void moveWard(int from, int to)
	{
		ArrayList<String>	list;
		
		list = new ArrayList<String>(Arrays.asList(ward));
		list.add(to, list.remove(from));
		ward = list.toArray(ward);
		setOverlapNum();
	}
	
	public void moveOverlapChar(int from, int to)
	{
		overlapChar.add(to, overlapChar.remove(from));
		answer.add(to, answer.remove(from));
		setOverlapNum();
	}
	
	/**
	 * Each ward keeps its row and column where they still exist, cut to the new charMax.
	 */
	public void changeSize(int ht, int wd, int chMx)
	{
		String[]	newWard;
		String		str;
		
		newWard = new String[ht * wd];
		for (int t = 0; t < newWard.length; t++) {
			if ((t % ht < height) && (t / ht < width))
				str = ward[t / ht * height + t % ht];
			else
				str = "";
			newWard[t] = (str.length() > chMx) ? str.substring(0, chMx) : str;
		}
		height = ht;
		width = wd;
		charMax = chMx;
		ward = newWard;
		setOverlapNum();
	}
	
	/*** 解答消去 ***/
	public void formatAnswer()
	{
		Collections.fill(answer, "");
	}
	
	/**
	 * Returns how many answers differ from their overlap characters.
	 */
	public int checkAnswer()
	{
		int		wrong;
		
		wrong = 0;
		for (int o = 0; o < overlapChar.size(); o++) {
			if (answer.get(o).equals(overlapChar.get(o)) == false)
				wrong++;
		}
		return (wrong);
	}
	
	/*** エラー検出: ward types name wards, char types name overlap chars (0-based) ***/
	public ArrayList<KBError> checkQuestion()
	{
		ArrayList<KBError>	errors;
		boolean			overlap;
		String			ch;
		
		errors = new ArrayList<KBError>();
		for (int t = 0; t < ward.length; t++) {
			if (ward[t].length() == 0) {
				errors.add(new KBError(t, -1, KBError.ER_NO_INPUT_WARD));
				continue;
			}
			overlap = false;
			for (int c = 0; c < charMax; c++) {
				if (overlapNum[t][c] > 0)
					overlap = true;
			}
			if (overlap == false)
				errors.add(new KBError(t, -1, KBError.ER_NO_OVERLAP_WARD));
			for (int s = t + 1; s < ward.length; s++) {
				if (ward[t].equals(ward[s]))
					errors.add(new KBError(t, s, KBError.ER_SAME_WARD));
			}
		}
		for (int o = 0; o < overlapChar.size(); o++) {
			ch = overlapChar.get(o);
			if (ch.length() == 0) {
				errors.add(new KBError(o, -1, KBError.ER_NO_INPUT_CHAR));
				continue;
			}
			if (countWard(ch) < 2)
				errors.add(new KBError(o, -1, KBError.ER_NO_OVERLAP_CHAR));
			for (int p = o + 1; p < overlapChar.size(); p++) {
				if (ch.equals(overlapChar.get(p)))
					errors.add(new KBError(o, p, KBError.ER_SAME_WARD_CHAR));
			}
		}
		return (errors);
	}
	
	/**
	 * Lines: "height,width,charMax", one ward each, the overlap chars, and with withAnswer the
	 * answers, each joined by ",".
	 */
	public String getSaveString(boolean withAnswer)
	{
		StringBuilder	out;
		String			br;
		
		br = System.getProperty("line.separator");
		out = new StringBuilder();
		out.append(height).append(",").append(width).append(",").append(charMax).append(br);
		for (int t = 0; t < ward.length; t++)
			out.append(ward[t]).append(br);
		out.append(String.join(",", overlapChar)).append(br);
		if (withAnswer)
			out.append(getSolutionString());
		return (out.toString());
	}
	
	/**
	 * Returns false, keeping the current puzzle, when the lines do not fit. Without withAnswer
	 * every answer is empty.
	 */
	public boolean setLoadString(String[] lines, boolean withAnswer)
	{
		String[]	size;
		String[]	newWard;
		String[]	newChar;
		String[]	newAnswer;
		int			ht;
		int			wd;
		int			chMx;
		
		if (lines.length < 1)
			return (false);
		size = lines[0].split(",", -1);
		if (size.length != 3)
			return (false);
		try {
			ht = Integer.parseInt(size[0]);
			wd = Integer.parseInt(size[1]);
			chMx = Integer.parseInt(size[2]);
		}
		catch (NumberFormatException e) {
			return (false);
		}
		if ((ht < 1) || (wd < 1) || (chMx < 1) || (lines.length < (long)ht * wd + (withAnswer ? 3 : 2)))
			return (false);
		newWard = Arrays.copyOfRange(lines, 1, 1 + ht * wd);
		for (int t = 0; t < newWard.length; t++) {
			if (newWard[t].length() > chMx)
				return (false);
		}
		newChar = splitList(lines[1 + ht * wd], 0);
		// Overlap chars, like answers, are one character or empty.
		if (checkAnswerList(newChar, newChar.length) != null)
			return (false);
		newAnswer = new String[newChar.length];
		Arrays.fill(newAnswer, "");
		if (withAnswer) {
			newAnswer = splitList(lines[2 + ht * wd], newChar.length);
			if (checkAnswerList(newAnswer, newChar.length) != null)
				return (false);
		}
		height = ht;
		width = wd;
		charMax = chMx;
		ward = newWard;
		overlapChar = new ArrayList<String>(Arrays.asList(newChar));
		answer = new ArrayList<String>(Arrays.asList(newAnswer));
		setOverlapNum();
		return (true);
	}
	
	public String getSolutionString()
	{
		return (String.join(",", answer) + System.getProperty("line.separator"));
	}
	
	/**
	 * Returns null when the answers fit, else what is wrong; then the answers stay as they were.
	 */
	public String setSolutionString(String[] lines)
	{
		String[]	newAnswer;
		String		erMsg;
		
		if (lines.length < 1)
			return ("解答データがありません。");
		newAnswer = splitList(lines[0], overlapChar.size());
		erMsg = checkAnswerList(newAnswer, overlapChar.size());
		if (erMsg == null)
			answer = new ArrayList<String>(Arrays.asList(newAnswer));
		return (erMsg);
	}
	
	/**
	 * An empty line is no entry, but one empty entry where exactly one is expected.
	 */
	private static String[] splitList(String line, int num)
	{
		return (((line.length() == 0) && (num != 1)) ? new String[0] : line.split(",", -1));
	}
	
	private static String checkAnswerList(String[] list, int num)
	{
		if (list.length != num)
			return ("解答の数が重複文字の数と合いません。");
		for (int i = 0; i < list.length; i++) {
			if (list[i].length() > 1)
				return ("1文字でない解答があります。");
		}
		return (null);
	}
	
	/**
	 * How many wards hold ch; an empty ch stands in none.
	 */
	private int countWard(String ch)
	{
		int		count;
		
		count = 0;
		for (int t = 0; t < ward.length; t++) {
			if ((ch.length() > 0) && ward[t].contains(ch))
				count++;
		}
		return (count);
	}
	
	private void setOverlapNum()
	{
		overlapNum = new int[getTotalNum()][charMax];
		for (int t = 0; t < getTotalNum(); t++) {
			for (int c = 0; c < charMax; c++)
				overlapNum[t][c] = (c < ward[t].length()) ? overlapChar.indexOf(ward[t].substring(c, c + 1)) + 1 : -1;
		}
	}
}
