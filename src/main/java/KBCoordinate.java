/*
 * Maps the puzzle held in KBData onto a character grid and tracks a selection on it. The upper
 * area has wdW by wdH cells: each ward is a block charMax wide and two rows tall, placed column by
 * column. The lower area has ovH rows of overlap characters, wrapped every wdW cells.
 * setCoordinate must run whenever the data changes, since it rebuilds the lookup tables that the
 * mouse and arrow-key methods read. sel is negative for a ward (-1 is ward 0) and positive for an
 * overlap character (1 is the first), and moveTo holds a drag target until shiftSelect adopts it.
 */
import java.util.ArrayList;

public class KBCoordinate {
	KBData			data;
	int				sel;			//0 -> not selected, 1 to N -> select overlap char No., -1 to -K -> select ward No.(K = total num)
	int				wdW;
	int				wdH;			//2 lines for 1 ward
	int				ovH;
	int[]			wdX;
	int[]			wdY;
	ArrayList<Integer>		ovX;
	ArrayList<Integer>		ovY;
	/**
	 * Top row of each ward holds its overlapNum value, or 0, so hovering a ward cell yields an
	 * overlap number.
	 */
	int[][]			wdS;			//Not number but sel No....
	/**
	 * Both rows of each ward hold ward index + 1, so a click anywhere on the block selects it.
	 */
	int[][]			wdL;
	int[][]			ovB;
	int				mouseOn;		//When mouse move/ entered/ exited;
	int				moveTo;
	
	public KBCoordinate(KBData d)
	{
		data = d;
		// sel starts at -1, the first ward, before the tables exist.
		formatSelect();
		setCoordinate();
		mouseOn = 0;
		resetMoveTo();
	}
	
	public void setCoordinate()
	{
		int		n;
		
		// Example: charMax 3, width 2, height 3 gives wdW = 4 * 2 + 1 = 9 and wdH = 3 * 2 + 1 = 7.
		wdW = (data.charMax + 1) * data.width + 1;
		wdH = data.height * 2 + 1;
		// Two rows per started line of wdW characters: 10 overlap characters with wdW 9 need 2
		// lines, so ovH = 4; no characters still reserve 2 rows.
		ovH = 2 * (data.overlapChar.size() / wdW + (data.overlapChar.size() % wdW == 0 ? 0 : 1));
		if (ovH == 0) ovH = 2;
		wdX = new int[data.getTotalNum()];
		wdY = new int[data.getTotalNum()];
		n = 0;
		for (int w = 0; w < data.width; w++) {
			for (int h = 0; h < data.height; h++) {
				wdX[n] = 1 + w * (data.charMax + 1);
				// Ward n = w * height + h, so with height 3, ward 4 (w 1, h 1) starts at x 5, y 3.
				wdY[n] = 1 + h * 2;
				n++;
			}
		}
		ovX = new ArrayList<Integer>();
		ovY = new ArrayList<Integer>();
		int x = 0;
		int y = wdH + 1;
		for (int o = 0; o < data.overlapChar.size(); o++) {
			ovX.add(x);
			ovY.add(y);
			x++;
			if (x >= wdW) {
				y += 2;
				x = 0;
			}
		}
		wdS = new int[wdW][wdH];
		wdL = new int[wdW][wdH];
		ovB = new int[wdW][ovH];
		for (int w = 0; w < wdW; w++) {
			for (int h = 0; h < wdH; h++) {
				wdS[w][h] = 0;
				wdL[w][h] = 0;
			}
			for (int h = 0; h < ovH; h++) {
				ovB[w][h] = 0;
			}
		}
		for (int t = 0; t < data.getTotalNum(); t++) {
			for (int c = 0; c < data.charMax; c++) {
				if ((data.overlapNum[t][c] != -1) && (data.overlapNum[t][c] != 0))
					wdS[wdX[t] + c][wdY[t]] = data.overlapNum[t][c];
				wdL[wdX[t] + c][wdY[t]] = t + 1;
				wdL[wdX[t] + c][wdY[t] + 1] = t + 1;
			}
		}
		x = 0;
		y = 1;
		// ovB rows are counted from wdH, so its row 1 is absolute row wdH + 1, the same row ovY
		// starts at.
		for (int o = 0; o < data.overlapChar.size(); o++) {
			ovB[x][y] = o + 1;
			x++;
			if (x >= wdW) {
				y += 2;
				x = 0;
			}
		}
	}
	
	public int mouseClick(int x, int y)
	{
		if ((x < 0) || (x >= wdW) || (y < 0) || (y >= (wdH + ovH)))
			return (0);
		else if (y < wdH)
			return (-wdL[x][y]);
		else
			return (ovB[x][y - wdH]);
	}
	
	public void mouseMove(int x, int y)
	{
		if ((x < 0) || (x >= wdW) || (y < 0) || (y >= (wdH + ovH)))
			mouseOn = 0;
		else if (y < wdH)
			mouseOn = wdS[x][y];
		else
			mouseOn = ovB[x][y - wdH];
	}
	
	public void mouseDrag(int x, int y)
	{
		if ((x < 0) || (x >= wdW) || (y < 0) || (y >= (wdH + ovH)))
			moveTo = 0;
		else if (y < wdH) {
			// A drag target only counts inside the area that holds the selection, so a drag across
			// areas leaves moveTo at 0.
			if (sel > 0)
				moveTo = 0;
			else if (sel < 0)
				moveTo = -wdL[x][y];
			else
				moveTo = 0;
		}
		else {
			if (sel > 0)
				moveTo = ovB[x][y - wdH];
			else if (sel < 0)
				moveTo = 0;
			else
				moveTo = 0;
		}
	}
	
	public void resetMoveTo()
	{
		moveTo = 0;
	}
	
	public void shiftSelect()
	{
		// A drag that ended outside the selection's area sets sel to 0, clearing the selection.
		sel = moveTo;
	}
	
	public void formatSelect()
	{
		sel = -1;
	}
	
	public void setSelect(int x, int y)
	{
		if ((x < 0) || (x >= wdW) || (y < 0) || (y >= (wdH + ovH)))
			sel = 0;
		else if (y < wdH)
			sel = -wdL[x][y];
		else
			sel = ovB[x][y - wdH];
	}
	
	public void changeSelectArea()
	{
		if (sel > 0)
			sel = -1;
		else if (sel < 0) {
			// Switching to overlap characters is refused when there are none, so sel stays on a
			// ward.
			if ((data.overlapChar.size()) > 0)
				sel = 1;
		}
		else
			sel = -1;
	}
	
	public void up()
	{
		if (sel > 0) {
			if ((sel - 1 - wdW) >= 0)
				sel -= wdW;
		}
		else if (sel < 0) {
			// Wards are numbered down each column, so up and down step one ward and left and right
			// step data.height wards; in the overlap area up and down step a whole row of wdW.
			if ((-sel - 1 - 1) >= 0)
				sel++;
		}
	}
	
	public void down()
	{
		if (sel > 0) {
			if ((sel - 1 + wdW) < data.overlapChar.size())
				sel += wdW;
		}
		else if (sel < 0) {
			if ((-sel - 1 + 1) < data.getTotalNum())
				sel--;
		}
	}
	
	public void right()
	{
		if (sel > 0) {
			if ((sel - 1 + 1) < data.overlapChar.size())
				sel++;
		}
		else if (sel < 0) {
			if ((-sel - 1 + data.height) < data.getTotalNum())
				sel -= data.height;
		}
	}
	
	public void left()
	{
		if (sel > 0) {
			if ((sel - 1 - 1) >= 0)
				sel--;
		}
		else if (sel < 0) {
			if ((-sel - 1 - data.height) >= 0)
				sel += data.height;
		}
	}
}
