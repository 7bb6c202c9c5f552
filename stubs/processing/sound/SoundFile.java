// Silent stand-in for the Processing Sound library's SoundFile, which no package registry serves
// here. It plays nothing and decodes nothing; it only keeps the playing state that isPlaying()
// reports, with the members the sketch calls.
package processing.sound;

import processing.core.PApplet;

public class SoundFile {
  boolean playing;

  public SoundFile(PApplet parent, String path) {
  }

  public void play() {
    playing = true;
  }

  public void loop() {
    playing = true;
  }

  public void pause() {
    playing = false;
  }

  public void stop() {
    playing = false;
  }

  public boolean isPlaying() {
    return playing;
  }
}
