/*
 * Draws each frame through the game object, puts the soft-key labels in the bottom corners and
 * keeps itself animating. It does this by scheduling a RepaintTask after every paint, and that
 * task calls repaint again. Each paint cancels the task stored in the midlet's animation-task slot
 * before storing a new one, so only one is pending at a time. Key presses either fire commands
 * (the soft keys, and key -12 according to the screen state) or set static held flags on
 * SiemensRallylet, which keyReleased clears. addCommand and removeCommand never reach the
 * platform; they keep at most one left and one right command.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    /**
     * Passed only to SiemensRallylet's static accessors for shared state, while game receives the
     * rendering and command calls.
     */
    private final SiemensRallylet midlet;
    private SiemensRallylet game;

    /**
     * Drawn bottom-left and fired by key -6; addCommand fills it for BACK, CANCEL and EXIT types.
     */
    private Command leftCommand;
    /**
     * Drawn bottom-right and fired by key -7; addCommand fills it for OK, HELP and ITEM types.
     */
    private Command rightCommand;

    private Font font;
    private int color;

    GameCanvas(SiemensRallylet midlet, SiemensRallylet game) {
        this.midlet = midlet;
        // Graphics.setColor ignores the top byte of this value, so the labels are drawn in white.
        this.color = 0xFFFFFFFF;
        this.game = game;
        // Full-screen mode hides the platform's soft-key bar, which is why paint draws the command
        // labels itself.
        setFullScreenMode(true);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public final void hideNotify() {
        // Being hidden on screen states 45–49 or 51–54 sends the quit command, the same state set
        // that key -12 quits on.
        switch (SiemensRallylet.readScreenState(this.midlet)) {
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 51:
            case 52:
            case 53:
            case 54: {
                this.game.commandAction(GameConfig.cmdQuit, this);
                break;
            }
        }
        // Cancelling the pending repaint stops the animation loop while hidden; showNotify's
        // repaint restarts it through paint.
        if (SiemensRallylet.getAnimationTask(this.midlet) != null) {
            SiemensRallylet.getAnimationTask(this.midlet).cancel();
            SiemensRallylet.setAnimationTask(this.midlet, null);
        }
        SiemensRallylet.markScreenDirty(this.midlet, true);
    }

    public final void showNotify() {
        this.repaint();
    }

    protected final void paint(final Graphics graphics) {
        // Cancelling first keeps a paint that did not come from the timer, such as the one after
        // showNotify, from leaving a second task running beside the new one.
        if (SiemensRallylet.getAnimationTask(this.midlet) != null) {
            SiemensRallylet.getAnimationTask(this.midlet).cancel();
            SiemensRallylet.setAnimationTask(this.midlet, null);
        }
        this.game.renderFrame(graphics);
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        if (this.leftCommand != null) {
            // Label positions are fixed coordinates with bottom anchors, not derived from getWidth
            // or getHeight.
            graphics.drawString(this.leftCommand.getLabel(), 2, 320, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.rightCommand != null) {
            graphics.drawString(this.rightCommand.getLabel(), 234, 320, Graphics.BOTTOM | Graphics.RIGHT);
        }
        // A 1 ms delay asks for the next frame almost at once, so the frame rate is limited by how
        // long each paint takes. If the timer is null, the new task is stored but never scheduled,
        // and the loop stops until something else calls repaint. Timer.schedule throws
        // IllegalStateException on a cancelled timer or an already-scheduled task; that is printed
        // and the frame still counts as painted.
        try {
            // Schedule the next repaint.
            SiemensRallylet.setAnimationTask(this.midlet, new RepaintTask(this.midlet));
            if (SiemensRallylet.getTimer(this.midlet) != null) {
                SiemensRallylet.getTimer(this.midlet).schedule(SiemensRallylet.getAnimationTask(this.midlet), 1L);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected final void keyPressed(int keyCode) {
        // When no command is set for a soft key, the press is not consumed here; it passes the -12
        // test and reaches the held-flag branch like any other key.
        if (keyCode == -6 && this.leftCommand != null) {
            this.game.commandAction(this.leftCommand, this);
            return;
        }
        if (keyCode == -7 && this.rightCommand != null) {
            this.game.commandAction(this.rightCommand, this);
            return;
        }
        // For example, in state 18 the key opens the main menu in a championship, but does nothing
        // in a time trial.
        if (keyCode == -12) {
            switch (SiemensRallylet.readScreenState(this.midlet)) {
                case 4: {
                    this.game.commandAction(GameConfig.cmdStart, this);
                    break;
                }
                case 18: {
                    if (!GameConfig.timeTrial) {
                        this.game.showMainMenu();
                        break;
                    }
                    break;
                }
                case 20: {
                    this.game.commandAction(GameConfig.cmdContinue, this);
                    break;
                }
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 51:
                case 52:
                case 53:
                case 54: {
                    this.game.commandAction(GameConfig.cmdQuit, this);
                    break;
                }
                default: {
                    this.game.commandAction(GameConfig.cmdBack, this);
                    break;
                }
            }
        } else {
            // Only the first GameSettings key in this chain that equals keyCode has its flag set.
            // If two settings share a code, the later one never becomes held.
            SiemensRallylet.setLastKeyCode(this.midlet, keyCode);
            SiemensRallylet.setKeyPending(this.midlet, true);
            if (keyCode == GameSettings.keyLeft) {
                SiemensRallylet.leftKeyHeld = true;
            } else if (keyCode == GameSettings.keyRight) {
                SiemensRallylet.rightKeyHeld = true;
            } else if (keyCode == GameSettings.keyUp) {
                SiemensRallylet.upKeyHeld = true;
            } else if (keyCode == GameSettings.keyDown) {
                SiemensRallylet.downKeyHeld = true;
            } else if (keyCode == GameSettings.keyLookLeft) {
                SiemensRallylet.lookLeftKeyHeld = true;
            } else if (keyCode == GameSettings.keyLookRight) {
                SiemensRallylet.lookRightKeyHeld = true;
            } else if (keyCode == GameSettings.keyBrake) {
                SiemensRallylet.brakeKeyHeld = true;
            } else if (keyCode == GameSettings.keyPause) {
                SiemensRallylet.pauseKeyHeld = true;
            } else if (keyCode == GameSettings.keyActionUp) {
                SiemensRallylet.upActionHeld = true;
            } else if (keyCode == GameSettings.keyActionDown) {
                SiemensRallylet.downActionHeld = true;
            } else if (keyCode == GameSettings.keyActionFire) {
                SiemensRallylet.fireActionHeld = true;
            } else if (keyCode == GameSettings.keyActionLeft) {
                SiemensRallylet.leftActionHeld = true;
            } else if (keyCode == GameSettings.keyActionRight) {
                SiemensRallylet.rightActionHeld = true;
            }
        }
    }

    protected final void keyReleased(final int keyCode) {
        SiemensRallylet.setLastKeyCode(this.midlet, keyCode);
        // Every release re-arms these four ready flags, whichever key was let go.
        SiemensRallylet.setActionReady(this.midlet, true);
        SiemensRallylet.setBoostReady(this.midlet, true);
        SiemensRallylet.setGearChangeReady(this.midlet, true);
        SiemensRallylet.setMenuReady(this.midlet, true);
        if (keyCode == GameSettings.keyLeft) {
            SiemensRallylet.leftKeyHeld = false;
        } else if (keyCode == GameSettings.keyRight) {
            SiemensRallylet.rightKeyHeld = false;
        } else if (keyCode == GameSettings.keyUp) {
            SiemensRallylet.upKeyHeld = false;
        } else if (keyCode == GameSettings.keyDown) {
            SiemensRallylet.downKeyHeld = false;
        } else if (keyCode == GameSettings.keyLookLeft) {
            SiemensRallylet.lookLeftKeyHeld = false;
        } else if (keyCode == GameSettings.keyLookRight) {
            SiemensRallylet.lookRightKeyHeld = false;
        } else if (keyCode == GameSettings.keyBrake) {
            SiemensRallylet.brakeKeyHeld = false;
        } else if (keyCode == GameSettings.keyPause) {
            SiemensRallylet.pauseKeyHeld = false;
        }  else if (keyCode == GameSettings.keyActionUp) {
            SiemensRallylet.upActionHeld = false;
        } else if (keyCode == GameSettings.keyActionDown) {
            SiemensRallylet.downActionHeld = false;
        } else if (keyCode == GameSettings.keyActionFire) {
            SiemensRallylet.fireActionHeld = false;
        } else if (keyCode == GameSettings.keyActionLeft) {
            SiemensRallylet.leftActionHeld = false;
        } else if (keyCode == GameSettings.keyActionRight) {
            SiemensRallylet.rightActionHeld = false;
        }
        // keyPending is cleared only once none of the thirteen tracked flags is still held.
        // Releasing a key that is not mapped also clears it when nothing is held.
        if (!SiemensRallylet.leftKeyHeld && !SiemensRallylet.rightKeyHeld &&
                !SiemensRallylet.upKeyHeld && !SiemensRallylet.downKeyHeld &&
                !SiemensRallylet.pauseKeyHeld && !SiemensRallylet.lookLeftKeyHeld &&
                !SiemensRallylet.lookRightKeyHeld && !SiemensRallylet.brakeKeyHeld &&
                !SiemensRallylet.upActionHeld && !SiemensRallylet.downActionHeld &&
                !SiemensRallylet.fireActionHeld && !SiemensRallylet.leftActionHeld &&
                !SiemensRallylet.rightActionHeld) {
            SiemensRallylet.setKeyPending(this.midlet, false);
        }
    }

    /**
     * A new command replaces the earlier one on the same side. Command types that fall in neither
     * group, such as SCREEN or STOP, are dropped without effect.
     */
    public final void addCommand(final Command command) {
        switch (command.getCommandType()) {
            case Command.BACK:
            case Command.CANCEL:
            case Command.EXIT: {
                this.leftCommand = command;
                break;
            }
            case Command.OK:
            case Command.HELP:
            case Command.ITEM: {
                this.rightCommand = command;
                break;
            }
        }
    }

    /**
     * removeCommand matches by command type, not identity, so each call here empties whichever
     * side that command's type maps to, whatever command is shown there.
     */
    public final void removeGameCommands() {
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdStart);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdBack);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdOptions);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdInfo);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdContinue);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdSelect);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdPause);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdResume);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdYes);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdMenu);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdRetry);
        SiemensRallylet.getGameCanvas(this.midlet).removeCommand(GameConfig.cmdQuit);
    }

    /**
     * The side is cleared even if a different command of the same group currently occupies it.
     */
    public final void removeCommand(final Command command) {
        switch (command.getCommandType()) {
            case Command.BACK:
            case Command.CANCEL:
            case Command.EXIT: {
                this.leftCommand = null;
                break;
            }
            case Command.OK:
            case Command.HELP:
            case Command.ITEM: {
                this.rightCommand = null;
            }
        }
    }
}
