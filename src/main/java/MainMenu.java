/*
 * Shows a two-item menu under a localized title and starts a race from it. Item 0, chosen by fire
 * or by the select command, clears automatic before the game switches to screen 45 and starts an
 * UpdateThread with that flag. Back returns to the championship menu when the owner is an
 * OptionMenu, and to the instructions otherwise.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MainMenu extends MenuScreen
{

	MainMenu(Font font, Object skin, Image backgroundImage)
	{

		super(font, skin, backgroundImage);
		loadImages();
		addItem(LocaleStrings.getString(134));
		addItem(LocaleStrings.getString(135));
		setText(LocaleStrings.getString(133));
		setPosition(defaultX, defaultY);
	}

	private boolean automatic = true;

	private void startRace(SiemensRallylet game)
	{

		switch (getSelectedIndex())
		{
			case 0:
				automatic = false;
				break;
			default:
		}

		game.setCurrentScreen(45);
		SiemensRallylet.drawBackground = true;
		game.raceThread = new UpdateThread(automatic);
		clearItems();
	}

	public final void onFire(SiemensRallylet game)
	{

		super.onFire(game);
		startRace(game);
	}

	public final void handleCommand(Command c, SiemensRallylet game)
	{
		if (c == GameConfig.cmdSelect)
		{
			startRace(game);
		} else if (c == GameConfig.cmdBack)
		{
			if (owner instanceof OptionMenu)
			{
				game.showChampionshipMenu();

			} else
			{
				game.showInstructions();
			}

		}
	}
}
