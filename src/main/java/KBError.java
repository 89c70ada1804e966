/**
 * Records one puzzle error: a type code from the ER_ constants below ER_MAX, plus two int
 * positions, pos1 and pos2.
 */
public class KBError {
	static final int		ER_NO_INPUT_WARD	= 0;
	static final int		ER_NO_INPUT_CHAR	= 1;
	static final int		ER_NO_OVERLAP_WARD	= 2;
	static final int		ER_NO_OVERLAP_CHAR	= 3;
	static final int		ER_SAME_WARD		= 4;
	static final int		ER_SAME_WARD_CHAR	= 5;
	static final int		ER_MAX				= 6;
	
	int				pos1;
	int				pos2;
	int				type;
	
	public KBError(int pos1, int pos2, int type)
	{
		this.pos1 = pos1;
		this.pos2 = pos2;
		this.type = type;
	}
}
