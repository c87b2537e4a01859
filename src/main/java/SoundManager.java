/*
 * Plays four sound effects and two music tracks through MMAPI players created once, up front, from
 * bundled resources. The constructor asks Manager which content types are supported. It builds WAV
 * effect players only if audio/x-wav is listed and MIDI players only if audio/midi is, and records
 * each result in a support flag that every play and stop call checks first. Index 1 in each group
 * loops without end once started. The playing flags follow start and stop calls and are not
 * cleared when a one-shot sound ends by itself.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
  private boolean audioSupported;
  
  private boolean midiSupported;
  
  private Player[] sfxPlayers;
  
  private Player[] musicPlayers;
  
  private static String[] musicNames = new String[] { "Intro_v01", "Loop_v01" };
  
  private static String[] sfxNames = new String[] { "Car_Colliding_01", "Wrong_Way_01", "Passing_Key_Timing_01", "End_of_Race_01" };
  
  /**
   * Indexed like musicNames; true from when playMusic starts a track until stopMusic stops it.
   */
  private boolean[] musicPlaying = new boolean[] { false, false };
  
  private boolean[] sfxPlaying = new boolean[] { false, false, false, false };
  
  public SoundManager() {
    this.audioSupported = false;
    this.midiSupported = false;
    try {
      // Passing null asks for the supported content types across all protocols.
      String[] arrayOfString = Manager.getSupportedContentTypes(null);
      for (byte b = 0; b < arrayOfString.length; b++) {
        if (arrayOfString[b].equals("audio/x-wav")) {
          this.audioSupported = true;
          this.sfxPlayers = new Player[4];
          for (byte b1 = 0; b1 < 4; b1++) {
            InputStream inputStream = getClass().getResourceAsStream(GameConfig.contentPath + "audio/" + sfxNames[b1] + ".wav");
            try {
              // A failed player leaves a null entry, which the play and stop calls skip.
              this.sfxPlayers[b1] = Manager.createPlayer(inputStream, "audio/x-wav");
            } catch (Exception exception1) {
              exception1.printStackTrace();
            } 
          } 
        } 
        if (arrayOfString[b].equals("audio/midi")) {
          this.midiSupported = true;
          this.musicPlayers = new Player[2];
          for (byte b1 = 0; b1 < 2; b1++) {
            InputStream inputStream = getClass().getResourceAsStream(GameConfig.contentPath + "audio/" + musicNames[b1] + ".mid");
            try {
              // Failures are ignored here; the entry stays null and playMusic skips it.
              this.musicPlayers[b1] = Manager.createPlayer(inputStream, "audio/midi");
            } catch (Exception exception) {}
          } 
        } 
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public final boolean isMusicPlaying(int paramInt) {
    return this.musicPlaying[paramInt];
  }
  
  public final boolean isSfxPlaying(int paramInt) {
    return this.sfxPlaying[paramInt];
  }
  
  public final void playSfx(int paramInt) {
    if (this.audioSupported) {
      Player player = this.sfxPlayers[paramInt];
      try {
        if (GameSettings.soundEnabled && player != null && player.getState() != Player.CLOSED) {
          // Effect 1 repeats indefinitely, so it keeps playing until stopSfx(1) is called.
          if (paramInt == 1)
            player.setLoopCount(-1); 
          player.start();
          this.sfxPlaying[paramInt] = true;
        } 
      } catch (MediaException mediaException) {
        mediaException.printStackTrace();
      } 
    } 
  }
  
  public final void playMusic(int paramInt) {
    if (this.midiSupported) {
      Player player = this.musicPlayers[paramInt];
      try {
        // Music is governed by the same soundEnabled setting as the effects.
        if (GameSettings.soundEnabled && player != null && player.getState() != Player.CLOSED) {
          // Track 1 loops without end; track 0 plays once.
          if (paramInt == 1)
            player.setLoopCount(-1); 
          player.start();
          this.musicPlaying[paramInt] = true;
        } 
      } catch (MediaException mediaException) {
        mediaException.printStackTrace();
      } 
    } 
  }
  
  public final void stopSfx(int paramInt) {
    if (this.audioSupported) {
      Player player = this.sfxPlayers[paramInt];
      try {
        // Stop errors are swallowed, and the playing flag keeps its old value.
        if (player != null && player.getState() != Player.CLOSED) {
          player.stop();
          this.sfxPlaying[paramInt] = false;
        } 
        return;
      } catch (MediaException mediaException) {
        return;
      } 
    } 
  }
  
  public final void stopMusic(int paramInt) {
    if (this.midiSupported) {
      Player player = this.musicPlayers[paramInt];
      try {
        if (player != null && player.getState() != Player.CLOSED) {
          player.stop();
          this.musicPlaying[paramInt] = false;
        } 
        return;
      } catch (MediaException mediaException) {
        return;
      } 
    } 
  }
  
  /**
   * Works even without audio support, since the per-index stop methods check the support flags
   * first.
   */
  public final void stopAll() {
    for (byte b = 0; b < 2; b++)
      stopMusic(b); 
    for (byte b1 = 0; b1 < 4; b1++)
      stopSfx(b1); 
  }
  
  /**
   * Releases every player and nulls both arrays; the support flags stay set.
   */
  public final void close() {
    if (this.sfxPlayers != null) {
      for (byte b = 0; b < 4; b++) {
        if (this.sfxPlayers[b] != null)
          this.sfxPlayers[b].close(); 
        this.sfxPlayers[b] = null;
      } 
      this.sfxPlayers = null;
    } 
    if (this.musicPlayers != null) {
      for (byte b1 = 0; b1 < 2; b1++) {
        if (this.musicPlayers[b1] != null)
          this.musicPlayers[b1].close(); 
        this.musicPlayers[b1] = null;
      } 
      this.musicPlayers = null;
    } 
  }
}
