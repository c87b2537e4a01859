/*
 * Asks for a player name of up to 8 characters and acts when Continue is pressed. A name that is
 * empty after trimming is ignored and the form stays up. Otherwise the name goes into the settings
 * and the canvas is shown again. With no owner, the name is stored with the track's race and lap
 * times and the best times are shown; with an owner, it becomes the championship player name and
 * the start panel opens.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm extends Form implements CommandListener
{
	private Object	owner		= null;
	private TextField	nameField	= null;

	public NameEntryForm(Object owner)
	{

		super(LocaleStrings.getString(71));

		this.owner = owner;

		setCommandListener(this);
		addCommand(GameConfig.cmdContinue);

		nameField = new TextField("", "", 8, TextField.ANY);
		append(nameField);
	}

	public final void commandAction(Command c, Displayable d)
	{

		if (c == GameConfig.cmdContinue)
		{
			String newName = nameField.getString();
			newName = newName.trim();
			if (newName.compareTo("") != 0)
			{
				GameSettings.setPlayerName(newName);
				GameConfig.display.setCurrent(GameConfig.canvas);

				if (owner == null)
				{
					BestTimesStore.writeRecord(GameConfig.selectedTrack, newName,
							GameConfig.game.getRaceElapsed(),
							GameConfig.game.getLapTimes());
					GameConfig.game.showBestTimes();
				} else
				{
					HighScores.saveName(newName);
					GameConfig.game.showChampionshipStartPanel();
				}
			}
		}
	}
}
