/*
 * Keeps a ten-entry championship table and the player's progress in one MIDP record store. Entry 0
 * is the player and entries 1 to 9 are rivals. Each record holds an int key followed by a value:
 * key 0 is the game mode, key -17973521 the highest mode reached, key 15 the player name, and keys
 * 1 to 10 each entry's running points. openStore must succeed before any other call, since every
 * one uses the shared recordStore. readRecords loads saved state, shuffleRanking scores a race,
 * and getValue, getName and getPlayerStanding read the result.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores
{
	private static RecordStore	recordStore	= null;
	public static int			gameMode	= 0;
	public static int			maxLevel	= 0;
	public static String[]		names		= { "", "", "", "", "", "", "", "", "", "" };

	/**
	 * Permutations of entry indices that are passed to GameUtil.bubbleSort: order is paired with
	 * totals and rankOrder with times.
	 */
	private static int[]		order		= { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	private static int[]		rankOrder	= { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	private static int[]		points		= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static int[]		totals		= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static int[]		times		= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Rival pace per slot in percent of rivalTime, where negative is faster. deltaTimeValues is
	 * the jitter span in hundredths of a percent, and scoreAllocations gives the points for each
	 * finishing place. Slot 0 is the player, so shuffleRanking never reads slot 0 of the first two
	 * tables.
	 */
	private static final float[] bestTimeOffsets = { 0.0f, -3.0f, -3.0f, 3.0f, 3.0f, 10.0f, 10.0f, 20.0f, 20.0f, 30.0f };
	private static final int[] deltaTimeValues = { 0, 400, 400, 500, 500, 700, 700, 800, 800, 900 };
	private static final int[] scoreAllocations = { 10, 7, 5, 4, 3, 2, 1, 0, 0, 0 };

	/**
	 * Mode 0 leaves maxLevel unchanged unless it was negative; then a zero total is written for
	 * every entry and a placeholder player name is stored.
	 */
	public static final void resetAll()
	{
		setGameMode(0);
		loadEntries();
		saveName("empty       ");
	}

	public static final void load()
	{
		loadEntries();
	}

	private static final void loadEntries()
	{
		// This writes rather than reads: value 0 goes under keys 1 to 10, overwriting a found
		// record or adding a new one.
		for (int i = 0; i < names.length; i++)
		{
			int recId = RecordStoreUtil.findRecordId(recordStore, i + 1);
			saveEntry(recId, i + 1, 0);
		}
	}

	public static final void close()
	{
		RecordStoreUtil.clearStore(recordStore);
	}

	public static final void reinitialize()
	{
		resetAll();
	}

	/**
	 * Serializes id and value as two big-endian ints. A recordId of -1 adds a new record; any
	 * other value overwrites that record. Store errors are printed and dropped.
	 */
	private static void saveEntry(int recordId, int id, int value)
	{
		ByteArrayOutputStream raos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(raos);

		try
		{
			os.writeInt(id);
			os.writeInt(value);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		byte[] recBytes = raos.toByteArray();
		try
		{
			if (recordId == -1)
			{
				recordStore.addRecord(recBytes, 0, recBytes.length);
			} else
			{
				recordStore.setRecord(recordId, recBytes, 0, recBytes.length);
			}
			os.close();
			raos.close();
		} catch (RecordStoreException ex)
		{
			System.out.println(ex.getMessage());
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * On failure this returns false and leaves recordStore null.
	 */
	public static final boolean openStore(boolean createIfNecessary)
	{
		try
		{
			recordStore = RecordStore.openRecordStore("SiemensrallyChampionship",
					createIfNecessary);
		} catch (RecordStoreException ex)
		{
			System.out.println(ex.getMessage());
			recordStore = null;
			return false;
		}

		return true;
	}

	public static final void saveName(String name)
	{
		names[0] = name;

		int recId = RecordStoreUtil.findRecordId(recordStore, 15);
		saveStringEntry(recId, 15, names[0]);
	}

	/**
	 * maxLevel only rises: setting mode 12 after 14 stores 12 as the mode but keeps maxLevel at
	 * 14.
	 */
	public static final void setGameMode(int mode)
	{
		gameMode = mode;
		RecordStoreUtil.saveIntPairByKey(recordStore, 0, gameMode);

		if (mode > maxLevel)
		{
			maxLevel = mode;
			RecordStoreUtil.saveIntPairByKey(recordStore, -17973521, maxLevel);
		}
	}

	/**
	 * Uses the same layout as saveEntry, except that the value is written by writeUTF as a
	 * length-prefixed string.
	 */
	private static void saveStringEntry(int recordId, int id, String value)
	{
		ByteArrayOutputStream raos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(raos);

		try
		{
			os.writeInt(id);
			os.writeUTF(value);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		byte[] recBytes = raos.toByteArray();

		try
		{
			if (recordId == -1)
			{
				recordStore.addRecord(recBytes, 0, recBytes.length);
			} else
			{
				recordStore.setRecord(recordId, recBytes, 0, recBytes.length);
			}
			os.close();
			raos.close();
		} catch (RecordStoreException ex)
		{
			System.out.println(ex.getMessage());
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static final void readRecords()
	{
		try
		{
			// keepUpdated is true, so the enumeration follows store changes; destroy releases it
			// after the walk.
			RecordEnumeration re = recordStore.enumerateRecords(null, null, true);

			try
			{
				while (re.hasNextElement())
				{

					int recordId = re.nextRecordId();

					ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(recordId));
					DataInputStream is = new DataInputStream(bais);
					try
					{
						// key 0: game mode, -17973521: max level, 15: player name, others: totals
						int id = is.readInt();
						if (id == 0)
						{
							gameMode = is.readInt();
						} else if (id == -17973521)
						{
							maxLevel = is.readInt();
						} else if (id == 15)
						{
							String name = is.readUTF();
							names[0] = name;
						} else
						{
							// Keys 1 to 10 map to totals slots 0 to 9.
							totals[id - 1] = is.readInt();
						}
						is.close();
						bais.close();

					} catch (EOFException e)
					{
						// A truncated record only skips that record, and the walk continues.
						e.printStackTrace();
					}
				}
			} catch (RecordStoreException e)
			{
				// A store or stream error ends the walk here and leaves the remaining records
				// unread.
				System.out.println(e.getMessage());
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			System.gc();
			re.destroy();
		} catch (RecordStoreException e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Returns the second int of the record, the stored total; any exception, such as an unknown
	 * record id, yields 0.
	 */
	private static int readScore(int recordId)
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(recordId));
			DataInputStream is = new DataInputStream(bais);
			is.readInt();
			int total = is.readInt();
			is.close();
			bais.close();
			return total;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public static final void shuffleRanking(int rivalTime, int playerTime)
	{

		int size = names.length;
		GameUtil.random.setSeed(System.currentTimeMillis());

		for (int i = 0; i < size; i++)
		{

			rankOrder[i] = i;
			order[i] = i;
			points[i] = 0;
		}

		// The player's time is used as given; only rivals get generated times.
		times[0] = playerTime;

		for (int i = 1; i < size; i++)
		{

			// With rivalTime 10000, slot 1 draws 0..399, shifted to -200..199 and scaled to
			// -2..1.99, so bestTime runs from -0.05 to about -0.0101 and times[1] falls between
			// 9500 and 9899. Slot 9 gives about 12550 to 13449.
			float bestTime = ((float) bestTimeOffsets[i]
					+ ((GameUtil.random.nextInt(deltaTimeValues[i]) - deltaTimeValues[i] / 2.0f) / 100.0f)) / 100.0f;
			times[i] = rivalTime + (int) (rivalTime * bestTime);

			// Slots 5 to 9 can retire with time Integer.MAX_VALUE. Slot 5 retires when nextInt(8)
			// returns 1 and slot 9 when nextInt(4) does, so later slots retire more often.
			if (i > size / 2 - 1)
			{

				if (GameUtil.random.nextInt((size + size / 3) - i) == 1)
				{
					times[i] = Integer.MAX_VALUE;
				}
			}
		}

		GameUtil.bubbleSort(size, true, times, rankOrder);

		int pointIndex = 0;

		for (int i = 0; i < size; i++)
		{

			int index = rankOrder[i];

			// times is read by rank position i, but points and totals by entry index. pointIndex
			// advances only for finishers, so a retirement leaves no gap in the 10, 7, 5 scale.
			if (times[i] == Integer.MAX_VALUE)
			{
				points[index] = 0;
			} else
			{
				points[index] = scoreAllocations[pointIndex++];
			}

			// Adds this race's points to the entry's stored total and rewrites its record.
			int recordId = RecordStoreUtil.findRecordId(recordStore, index + 1);
			int currentScore = readScore(recordId);
			saveEntry(recordId, index + 1, points[index] + currentScore);
			totals[index] = points[index] + currentScore;
		}

		GameUtil.bubbleSort(size, false, totals, order);
	}

	/**
	 * which 1 gives the time at rank position index, 2 the points of the entry at that position,
	 * and 3 totals[index]. Any other which, or an index outside 0..9, gives 0.
	 */
	public static int getValue(int index, int which)
	{

		int value = 0;

		if (index >= 0 && index < times.length)
		{
			switch (which)
			{

				case 1:
					value = times[index];
					break;
				case 2:
					value = points[rankOrder[index]];
					break;
				case 3:
					value = totals[index];
					break;
			}
		}

		return value;
	}

	/**
	 * which 3 maps index through order for the standings; any other value maps it through
	 * rankOrder for the race result. An out-of-range index gives an empty string.
	 */
	public static String getName(int index, int which)
	{

		if (index >= 0 && index < names.length)
		{
			return names[which == 3 ? order[index] : rankOrder[index]];
		}

		return "";
	}

	/**
	 * Returns the 1-based position of entry 0, the player, within order, or -1 if it is absent.
	 */
	public static int getPlayerStanding()
	{

		for (int i = 0; i < names.length; i++)
		{

			if (order[i] == 0)
			{
				return i + 1;
			}
		}

		return -1;
	}

	/**
	 * Mode 0 or 13 shows the main menu. Modes 10 to 12 open class 1 at states 1 to 3, 14 shows the
	 * class-two panel, and 20 to 24 open class 2 at states 1 to 5. Other modes do nothing.
	 */
	public static void openMode()
	{
		switch (gameMode)
		{
			case 0:
			case 13:
				GameConfig.game.showMainMenu();
				break;
			case 10:
				GameConfig.championshipClass = 1;
				GameConfig.state = 1;
				GameConfig.game.showInstructions();
				break;
			case 11:
			case 12:
				GameConfig.championshipClass = 1;
				if (gameMode == 11)
				{
					GameConfig.state = 2;
				} else
				{
					GameConfig.state = 3;
				}
				GameConfig.game.showInstructions();
				break;
			case 14:
				GameConfig.championshipClass = 2;
				GameConfig.game.showClassTwoPanel();
				break;
			case 20:
				GameConfig.championshipClass = 2;
				GameConfig.state = 1;
				GameConfig.game.showInstructions();
				break;
			case 21:
			case 22:
			case 23:
			case 24:
				GameConfig.championshipClass = 2;
				switch (gameMode)
				{
					case 21:
						GameConfig.state = 2;
						break;
					case 22:
						GameConfig.state = 3;
						break;
					case 23:
						GameConfig.state = 4;
						break;
					case 24:
						GameConfig.state = 5;
						break;
				}
				GameConfig.game.showInstructions();
		}
	}

	/**
	 * Stages 0 and below are never locked. Below maxLevel 19, only stages 1 to 3 can open, needing
	 * 9, 11 and 12. From 19, stages 4 and 5 need 23 and 24. For example, maxLevel 11 unlocks
	 * stages 1 and 2 but not 3.
	 */
	public static boolean isLocked(int stage)
	{
		boolean locked = false;

		if (stage > 0)
		{
			if (HighScores.maxLevel < 19)
			{
				if (stage > 3)
				{
					return true;
				}

				switch (stage)
				{
					case 1:
						if (HighScores.maxLevel < 9)
						{
							locked = true;
						}
						break;
					case 2:
						if (HighScores.maxLevel < 11)
						{
							locked = true;
						}
						break;
					case 3:
						if (HighScores.maxLevel < 12)
						{
							locked = true;
						}
						break;
				}
			} else
			{
				if (stage > 3)
				{
					switch (stage)
					{
						case 4:
							if (HighScores.maxLevel < 23)
							{
								locked = true;
							}
							break;
						case 5:
							if (HighScores.maxLevel < 24)
							{
								locked = true;
							}
							break;
					}
				}
			}
		}

		return locked;
	}
}
