/**
 * Keeps equipment and bag entries as fixed-width byte rows in static tables, and derives stat
 * numbers and description text from those rows. In a row, byte 0 marks the row as occupied when
 * nonzero. buildDescription reads byte 1 as the attribute type, byte 2 as the value, byte 3 as the
 * quality and byte 4 as the extra index. computeValue turns one row into one stat for a given
 * kind, and buildDescription calls it once per stat line to fill the shared descriptionLines
 * array. The table helpers find the first free row, append, delete by shifting later rows up, swap
 * rows between tables, and merge rows of the same type by adding their counts.
 */
public final class GearData{
    /**
     * Static, so each new GearData replaces it and the last Game passed in is the one held.
     */
    static Game owner;
    static final byte SLOT_COUNT=30;
    /**
     * Thirty rows of five bytes: occupied flag, attribute type, value, quality, extra index (-1
     * when none). The row count matches SLOT_COUNT.
     */
    public static byte[][] slots=new byte[30][5];
    public static final byte PART_NONE    = 0;
    public static final byte PART_ONE     = 1;
    public static final byte PART_TWO     = 2;
    public static final byte PART_THREE   = 3;
    public static final byte PART_FOUR      = 4 ;
    public static final byte GRADE_1     = 1;
    public static final byte GRADE_2     = 2;
    public static final byte GRADE_3     = 3;
    public static final byte GRADE_4     = 4;
    public static final byte GRADE_5     = 5;
    public static final byte GRADE_6     = 6;
    public static final byte GRADE_7     = 7;
    public static final byte GRADE_8     = 8;
    public static final byte LEVEL_0    = 0;
    public static final byte LEVEL_1     = 1;
    public static final byte LEVEL_2     = 2;
    public static final byte LEVEL_3     = 3;
    public static final byte LEVEL_4    = 4;
    public static final byte LEVEL_5    = 5;
    public static final byte LEVEL_6    = 6;
    public static final byte LEVEL_7    = 7;
    public static final byte LEVEL_8    = 8;
    public static final byte LEVEL_9    = 9;
    public static final byte LEVEL_10    =10;
    public static final byte LEVEL_11    =11;
    public static final byte LEVEL_12    =12;
    public static final byte LEVEL_13=13;
    public static final byte QUALITY_0=0;
    public static final byte QUALITY_1=1; 
    public static final byte QUALITY_2=2;
    public static final byte QUALITY_3=3;
    public static final byte QUALITY_4=4;
    public static final byte QUALITY_5=5;
    public static final byte QUALITY_6=6;
    public static final byte QUALITY_7=7;
    /**
     * Rebuilt from scratch by every buildDescription call, so readers always see the lines of the
     * row described last.
     */
    public static String[] descriptionLines;
    /**
     * Thirty-five rows of three bytes: flag, type and count, which is the layout mergeOrAdd reads.
     */
    static byte[][] itemBag=new byte[35][3];
    public static final byte MODE_0=0;
    public static final byte MODE_1=1;
    public static final byte MODE_2=2;
    public static final byte ATTR_0=0;
    public static final byte ATTR_1=1;
    public static final byte ATTR_2=(byte) 2;
    public static final byte ATTR_3=(byte) 3;
    public static final byte ATTR_4=(byte) 4;
    public static final byte ATTR_5=(byte) 5;
    public static final byte ATTR_6=(byte) 6;
    public static final byte ATTR_7=(byte) 7;
    public static final byte ATTR_8=(byte) 8;
    public static final byte ATTR_9=(byte) 9;
    public static final byte ATTR_10=(byte) 10;
    public static final byte ATTR_11=(byte) 11;
    public static final byte ATTR_12=(byte) 12;
    public static final byte ATTR_13 =(byte) 13;
    public static final byte ATTR_14 =(byte) 14;
    public static final byte ATTR_15 =(byte) 15;
    public static final byte ATTR_16 =(byte) 16;
    public static final byte ATTR_17 =(byte) 17;
    public static final byte ATTR_18 =(byte) 18;
    public static final byte ATTR_19 =(byte) 19;
    public static final byte ATTR_20 =(byte) 20;
    public static final byte ATTR_21 =(byte) 21;
    public static final byte ATTR_22 =(byte) 22;
    public static final byte ATTR_23 =(byte) 23;
    public static final byte ATTR_24 =(byte) 24;
    public static final byte ATTR_25 =(byte) 25;
    public static final byte ATTR_26 =(byte) 26;
    public static final byte ATTR_27 =(byte) 27;
    public static final byte ATTR_28 =(byte) 28;
    public static final byte ATTR_29 =(byte) 29;
    public static final byte ATTR_30 =(byte) 30;
    public static final byte ATTR_31 =(byte) 31;
    public static final byte SUBTYPE_0=(byte) 0;
    public static final byte SUBTYPE_1=(byte) 1;
    public static final byte SUBTYPE_2=(byte) 2;
    public static final byte SUBTYPE_3=(byte) 3;
    public static final byte SUBTYPE_4=(byte) 4;
    public static final byte SUBTYPE_5=(byte) 5;
    public static final byte SUBTYPE_6=(byte) 6;
    public static final byte SUBTYPE_7=(byte) 7;
    public static final byte SUBTYPE_8   =(byte) 8 ;
    public static final byte SUBTYPE_9   =(byte) 9 ;
    public static final byte SUBTYPE_10  =(byte) 10;
    public static final byte SUBTYPE_11  =(byte) 11;
    public static final byte SUBTYPE_12  =(byte) 12;
    public static final byte SUBTYPE_13  =(byte) 13;
    public static final byte SUBTYPE_14  =(byte) 14;
    public static final byte SUBTYPE_15  =(byte) 15 ;
    public static final byte SUBTYPE_16 =(byte) 16;
    public static final byte SUBTYPE_17 =(byte) 17;
    public static final byte SUBTYPE_18 =(byte)18;
    public static final byte SUBTYPE_19 =(byte)19;
    public static final byte SUBTYPE_20 =(byte) 20;
    public static final byte SUBTYPE_21 =(byte) 21;
    public static final byte SUBTYPE_22 =(byte) 22;
    public static final byte SUBTYPE_23 =(byte)23;
    public static final byte SUBTYPE_24 =(byte) 24;
    public static final byte SUBTYPE_25 =(byte) 25;
    public static final byte SUBTYPE_26 =(byte) 26;
    public static final byte SUBTYPE_27 =(byte)27;
    public static final byte RANK_0=(byte) 0;
    public static final byte RANK_1=(byte) 1;
    public static final byte RANK_2=(byte) 2;
    public static final byte RANK_3=(byte) 3;
    public static final byte TIER_0=(byte) 0;
    public static final byte TIER_1=(byte) 1;
    public static final byte TIER_2=(byte) 2;
    public static final byte TIER_3=(byte) 3;
    public static final byte TIER_4=(byte) 4;
    public static final byte TIER_5=(byte) 5;
    public static final byte TIER_6=(byte) 6;
    public static final byte TIER_7=(byte) 7;
    public static final byte TIER_8=(byte) 8;
    public static final byte TIER_9=(byte) 9;
    public static final byte FORM_0=(byte) 0;
    public static final byte FORM_1=(byte) 1;
    public static final byte FORM_2=(byte) 2;
    public static final byte FORM_3=(byte) 3;
    public static final byte FORM_4=(byte) 4;
    public static final byte STAGE_0=(byte) 0;
    public static final byte STAGE_1=(byte) 1;
    public static final byte STAGE_2=(byte) 2;
    public static final byte STAGE_3=(byte) 3;
    public static final byte STAGE_4=(byte) 4;
    public static final byte STAGE_5=(byte) 5;
    public static final byte STAGE_6=(byte) 6;
    public static final byte STAGE_7=(byte) 7;
    
    /**
     * Ten rows of two bytes each.
     */
    static byte[][] treasureBag= new byte[10][2];

	public GearData(Game g){
		owner = g;
	}
	
	/**
	 * Returns 0 for an empty row (byte 0 is zero) and for any kind or type pair without a case.
	 * Kinds 0 to 3 handle types 0 to 4, and kinds 4 to 6 handle types 5 to 13. Kinds 1, 2 and 5
	 * need quality at least 1, and kinds 3 and 6 need quality at least 2. That matches the stat
	 * lines buildDescription shows for each quality.
	 */
	public static short computeValue(byte[] row,int kind)
	{
		if (row[0]==0)return 0;
		switch(kind)
		{
		case 0:
			switch(row[1])
			{
				case 0:
					return GameData.computeValue(row[2],8,15);
				case 1:
				case 3:
					return GameData.computeValue(row[2],10,20);
				case 2:
				case 4:
					return GameData.computeValue(row[2],5,10);
			}
			break;
		case 1:
			if (row[3]<1)return 0;
			switch(row[1])
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Integer ceiling of value/5: a value of 7 gives (7+4)/5 = 2, and a value of 0
					// gives 0.
					return (short)((int)(row[2]+4)/5);
			}
			break;
		case 2:
			if (row[3]<1)return 0;
			switch(row[1])
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Ceiling of value/4: a value of 7 gives 10/4 = 2.
					return (short)((int)(row[2]+3)/4);
			}
			break;
		case 3:
			if (row[3]<2)return 0;
			switch(row[1])
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Ceiling of value/3: a value of 7 gives 9/3 = 3.
					return (short)((int)(row[2]+2)/3);
			}
			break;
		case 4:
			switch(row[1])
			{	
				case 5:
					// These divisions truncate toward zero, so a value of 7 here gives 1 + 1 = 2.
					// Every matched type yields at least its base constant.
					return (short)(1+row[2]/6);
				case 6:
					return (short)(2+row[2]/3);
				case 7:
					return (short)(3+row[2]/2);
				case 8:
					return (short)(1+row[2]/10);
				case 9:
					return (short)(1+row[2]/5);
				case 10:
					return (short)(3+row[2]/4);
				case 11:
					return (short)(1+row[2]/15);
				case 12:
					return (short)(1+row[2]/9);
				case 13:
					return (short)(2+row[2]/6);
			}
			break;
		case 5:
			if (row[3]<1)return 0;
			switch(row[1])
			{
				case 5:
				case 8:
				case 11:
					return (short)(1+row[2]);
				case 6:
				case 9:
				case 12:
					// Divides before multiplying, so a value of 8 gives 1 + 2*2 = 5, not 1 + 16/3.
					return (short)(1+row[2]/3*2);
				case 7:
				case 10:
				case 13:
					return (short)(1+row[2]/3);	
			}
			break;
		case 6:
			if (row[3]<2)return 0;
			switch(row[1])
			{
			// Mirrors kind 5 with the roles swapped: types 5, 8 and 11 now get the third, and
			// types 7, 10 and 13 get the full value.
			case 5:
			case 8:
			case 11:
				return (short)(1+row[2]/3);
			case 6:
			case 9:
			case 12:
				return (short)(1+row[2]/3*2);
			case 7:
			case 10:
			case 13:
				return (short)(1+row[2]);	
			}
			break;
		case 7:
			// Kind 7 has no quality gate; the quality scales the result. Type 2 with value 3 and
			// quality 2 gives (100+30)*3 = 390. Type 6 with the same value and quality gives
			// (80+24)*3 = 312.
			if (row[1]<5)
				return (short) ((100+row[2]*10) *(row[3]+1));
			else
				return (short) ((80+row[2]*8)*(row[3]+1));
		}
		return 0;
	}

	/**
	 * Returns the first index whose byte 0 is zero, or table.length when every row is taken.
	 * addRow checks for that sentinel. The byte cast fits the row counts of the tables declared
	 * here.
	 */
	public static byte findFreeRow(byte[][] table)
	{
		for(int i=0;i<table.length;i++)
		{
			if (table[i][0]==0)
				return (byte) i;
		}
		return (byte) table.length;
	}

	/**
	 * Sizes the array as 3 fixed lines (type, quality, extra) plus the stat lines the quality
	 * allows. Quality 1 with type 2 gives 3 + 3 = 6 lines: type, quality, kinds 0 to 2, then the
	 * extra line. Any quality other than 0, 1 or 2 leaves only the three fixed lines, so index 2
	 * becomes the extra line.
	 */
	public static void buildDescription(byte[] row) {
		descriptionLines = null;
		byte attrType = row[1];
		byte attrVal = row[2];
		byte quality = row[3];
		byte extra = row[4];
		byte lines = 3;
		switch(quality){
		case 0:
			lines += 1;
			break;
		case 1:
			lines += (byte) (attrType <= 4 ? 3 : 2);
			break;
		case 2:
			lines += (byte) (attrType <= 4 ? 4 : 3);
			break;
		}
		descriptionLines = new String[lines];
    	// Both label lines index the equipCategories tables directly by type and quality, so those
    	// values must lie within the table bounds.
    	descriptionLines[0] = "\u7c7b\u578b\uff1a" + GameData.equipCategories[0][attrType];
    	descriptionLines[1] = "\u54c1\u7ea7\uff1a" + GameData.equipCategories[1][quality];
		
		// The label index into equipCategories[2] equals the computeValue kind: labels 0 to 3 go
		// with types 0 to 4, and labels 4 to 6 go with the other types.
		switch(quality){
		case 0:
			if(attrType<=4)
    			descriptionLines[2] = GameData.equipCategories[2][0] + computeValue(row, 0);
			else 
				descriptionLines[2] = GameData.equipCategories[2][4] + computeValue(row, 4);
			break;
		case 1:
			if(attrType<=4){
    			descriptionLines[2] = GameData.equipCategories[2][0] + computeValue(row, 0);
    			descriptionLines[3] = GameData.equipCategories[2][1] + computeValue(row, 1);
    			descriptionLines[4] = GameData.equipCategories[2][2] + computeValue(row, 2);
    		}
			else{
				descriptionLines[2] = GameData.equipCategories[2][4] + computeValue(row, 4);
				descriptionLines[3] = GameData.equipCategories[2][5] + computeValue(row, 5);
			}
			break;
		case 2:
			if(attrType<=4){
    			descriptionLines[2] = GameData.equipCategories[2][0] + computeValue(row, 0);
    			descriptionLines[3] = GameData.equipCategories[2][1] + computeValue(row, 1);
    			descriptionLines[4] = GameData.equipCategories[2][2] + computeValue(row, 2);
    			descriptionLines[5] = GameData.equipCategories[2][3] + computeValue(row, 3);
    		}
			else{
				descriptionLines[2] = GameData.equipCategories[2][4] + computeValue(row, 4);
				descriptionLines[3] = GameData.equipCategories[2][5] + computeValue(row, 5);
				descriptionLines[4] = GameData.equipCategories[2][6] + computeValue(row, 6);
			}
			break;
		}
		// Always writes the last slot. An extra of -1 selects a fixed string; any other value
		// indexes gemOptions and must be in range.
		descriptionLines[lines - 1] = extra != -1 ? GameData.gemOptions[extra] : "\u4e0d\u53ef\u9576\u5d4c";
	}

	/**
	 * Keeps the order of the rows by shifting every row after index up one place, then zeroes the
	 * last row so it reads as free. The row width is taken from table[0], so all rows must share
	 * that width.
	 */
	public static void removeRow(int index, byte[][] table) {
		// Same result as the general path, whose shift loop would copy nothing for the last index.
		if (index==table.length-1)
		{
			for(int j=0;j<table[0].length;j++)
				table[table.length-1][j]=0;
			return;
		}
		for(int i=index;i<table.length-1;i++)
			for(int j=0;j<table[0].length;j++)
				table[i][j]=table[i+1][j];
		for(int j=0;j<table[0].length;j++)
			table[table.length-1][j]=0;
	}

	/**
	 * Exchanges row p of A with row q of B one byte at a time. A and B may be the same table. The
	 * width comes from A[p], so B[q] must be at least that long.
	 */
	public static void swapRows(byte[][] A, byte[][] B, int p, int q) {
		byte[] t=new byte[A[p].length];
		for(int i=0;i<t.length;i++)
		{
			t[i]=A[p][i];
			A[p][i]=B[q][i];
			B[q][i]=t[i];
		}
	}

	/**
	 * Copies into the first free row, and returns without change when the table is full. If
	 * newrow[0] is zero, the copied row still reads as free, and the next add overwrites it.
	 */
	public static void addRow(byte[] newrow, byte[][] table){
		byte ir=findFreeRow(table);
		if (ir==table.length)
			return;
		for(int j=0;j<table[0].length;j++)
			table[ir][j]=newrow[j];
	}
	
	/**
	 * Merges only into the first row whose type matches and whose flag is exactly 1. A matching
	 * row with another nonzero flag is skipped, and the new row is appended instead. Adding 10 to
	 * a count of 95 stores 99.
	 */
	public static void mergeOrAdd(byte[] g3, byte[][] table){
		for(int i=0;i<table.length;i++){
			if (g3[1]==table[i][1]&& table[i][0]==1){
				// sum in int so the count caps at 99 instead of wrapping as a byte
				table[i][2]=(byte)Math.min(table[i][2]+g3[2], 99);
				return;
			}
		}
		addRow(g3,table);
	}
}
