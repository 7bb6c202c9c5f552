/*
 * Drives the Wyrmling sketch frame by frame and checks scene changes, movement, dashing,
 * firebolts, enemy damage, experience and level-up spending, the fire blast, egg delivery,
 * resting, game over, overlap resolution, input edge detection and the rating text. Keyboard and
 * Mouse keep static state, so each test begins by releasing every code before building a fresh
 * sketch. The helpers frames, click and press advance time only through draw(), so each assertion
 * counts frames: click costs two, press one. Tests reach into scene fields directly to place the
 * player, enemies and bullets, and read the recorded text() strings to check what a frame
 * displayed.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.core.PVector;

// Runs the sketch without a window: an offscreen JAVA2D graphics, a fixed dt, and input fed the
// way keyPressed and mousePressed feed it. Each frame is the sketch's own draw().
class WyrmlingTest {
  /**
   * At 60 frames per second a speed per second becomes distance per 60 frames, e.g. 250 px/s over
   * 60 frames moves the player 250 px.
   */
  static final float DT = 1 / 60f;
  static final int LEFT = PApplet.LEFT;
  static final int RIGHT = PApplet.RIGHT;

  /**
   * Every string passed to text() is recorded here; tests clear it just before a frame to see only
   * that frame's labels.
   */
  List<String> shown = new ArrayList<>();
  Wyrmling w;

  @BeforeEach
  void start() {
    // The input state is static and shared across tests, so every code is released and update()
    // runs, letting no key count as held or freshly pressed at the start.
    for (int i = 0; i < 65536; i++) Wyrmling.Keyboard.handleKeyUp(i);
    for (int i = 0; i < 40; i++) Wyrmling.Mouse.handleKeyUp(i);
    Wyrmling.Keyboard.update();
    Wyrmling.Mouse.update();
    // The subclass fixes dt so timings are exact frame counts, and records text() calls while
    // still drawing them.
    w = new Wyrmling() {
      public void calcDeltaTime() {
        dt = DT;
      }

      public void text(String s, float x, float y) {
        shown.add(s);
        super.text(s, x, y);
      }
    };
    w.sketchPath();
    // A 1280x720 offscreen renderer replaces the window; the click coordinates used by the tests
    // assume this size.
    PGraphicsJava2D g = new PGraphicsJava2D();
    g.setParent(w);
    g.setPrimary(false);
    g.setSize(1280, 720);
    w.g = g;
    w.width = 1280;
    w.height = 720;
    // setup() runs only after g, width and height are assigned, since it may draw or size things
    // from them.
    w.setup();
  }

  void frames(int n) {
    for (int i = 0; i < n; i++) {
      // Each frame is wrapped in beginDraw and endDraw as the sketch's renderer expects around
      // draw().
      w.g.beginDraw();
      w.draw();
      w.g.endDraw();
    }
  }

  /**
   * The button is held for one frame so onDown fires there, then released for a second frame.
   */
  void click(int button, float x, float y) {
    w.mouseX = (int) x;
    w.mouseY = (int) y;
    Wyrmling.Mouse.handleKeyDown(button);
    frames(1);
    Wyrmling.Mouse.handleKeyUp(button);
    frames(1);
  }

  /**
   * Unlike click, no frame runs after the release; the next frames call sees the key up.
   */
  void press(int key) {
    Wyrmling.Keyboard.handleKeyDown(key);
    frames(1);
    Wyrmling.Keyboard.handleKeyUp(key);
  }

  // Play with an empty cave, so that only the enemies a test places are in it.
  Wyrmling.ScenePlay play() {
    w.switchToPlay();
    Wyrmling.ScenePlay p = w.scenePlay;
    // The counts are zeroed before the first play frame, so that frame builds the cave with
    // nothing in it.
    p.levelOne.pillarNumbers = 0;
    p.levelOne.nests = 0;
    p.levelOne.bats = 0;
    frames(1);
    return p;
  }

  Wyrmling.EnemyBat bat(Wyrmling.ScenePlay p, float x, float y) {
    // Inner classes of the sketch are created through w.new.
    Wyrmling.EnemyBat b = w.new EnemyBat(x, y);
    p.enemies.add(b);
    return b;
  }

  /**
   * Pillars and nests live in the enemies list too, so this counts any kind placed there.
   */
  long count(Wyrmling.ScenePlay p, Class<?> kind) {
    return p.enemies.stream().filter(kind::isInstance).count();
  }

  @Test
  void beginFadesOutThenShowsInstructions() {
    click(LEFT, 640, 560);
    assertTrue(w.sceneTitle.startPlay);
    frames(170);
    assertNotNull(w.sceneTitle);
    // Two click frames plus 170 still show the title with redFade below 211; 15 more and it is
    // gone.
    assertTrue(w.sceneTitle.redFade < 211);
    frames(15);
    assertNull(w.sceneTitle);
    assertNotNull(w.sceneInstructions);
  }

  @Test
  void startGameFadesOutThenStartsPlay() {
    w.switchToInstructions();
    frames(1);
    click(LEFT, 880, 520);
    frames(145);
    assertNotNull(w.sceneInstructions);
    frames(15);
    assertNull(w.sceneInstructions);
    assertNotNull(w.scenePlay);
  }

  @Test
  void holdingDMovesRightUntilTheWall() {
    Wyrmling.ScenePlay p = play();
    Wyrmling.Keyboard.handleKeyDown(Wyrmling.Keyboard.D);
    frames(60);
    // 60 frames with D held moves 250 px from the starting x of 640, within 6 px.
    assertEquals(640 + 250, p.player.x, 6);
    p.player.x = 2400;
    frames(60);
    float x = p.player.x;
    frames(10);
    assertEquals(x, p.player.x);
    // After settling near the right wall, x stops changing about 48 px left of edgeL.
    assertEquals(p.rightSide.edgeL - 48, x, 10);
  }

  @Test
  void firebolts() {
    Wyrmling.ScenePlay p = play();
    click(LEFT, 900, 620);
    assertEquals(1, p.bullets.size());
    // The cursor is offset (260, 260) from the screen centre (640, 360), giving a 45 degree angle.
    assertEquals(PApplet.QUARTER_PI, p.bullets.get(0).angleOfTravel, 0.01);
    assertTrue(p.bullets.get(0).x > p.player.x);

    p.bullets.clear();
    // With strength 2 a bullet takes 3 from the bat's 10 health, while one bullet kills the bug,
    // and both bullets are used up.
    w.strength = 2;
    Wyrmling.EnemyBat b = bat(p, 2000, 1200);
    Wyrmling.EnemyBug bug = w.new EnemyBug(2000, 300);
    p.enemies.add(bug);
    p.bullets.add(w.new Bullet(2000, 1200, 0));
    p.bullets.add(w.new Bullet(2000, 300, 0));
    frames(1);
    assertEquals(10 - 3, b.health);
    assertTrue(bug.isDead);
    assertFalse(p.enemies.contains(bug));
    assertTrue(p.bullets.isEmpty());

    // A bullet moves once a frame, however many enemies there are.
    bat(p, 2400, 200);
    Wyrmling.Bullet f = w.new Bullet(300, 300, 0);
    p.bullets.add(f);
    frames(1);
    // At angle 0 and 50 px/s, one frame moves the bullet 50/60 px, about 300.83.
    assertEquals(300 + 50 * DT, f.x, 0.01);
  }

  @Test
  void dashThenCooldown() {
    Wyrmling.ScenePlay p = play();
    Wyrmling.Keyboard.handleKeyDown(Wyrmling.Keyboard.D);
    press(Wyrmling.Keyboard.SPACE);
    frames(20);
    // One press frame plus 20 frames of dashing carry the player about 525 px.
    assertEquals(640 + 525, p.player.x, 5);
    frames(10);
    float x = p.player.x;
    // During the cooldown a second press does not dash; the player only walks one frame, about
    // 4.17 px.
    press(Wyrmling.Keyboard.SPACE);
    assertFalse(p.player.isDashing);
    assertEquals(x + 250 * DT, p.player.x, 0.1);
  }

  @Test
  void batAndBugDamageWithThreeSecondsOfProtection() {
    Wyrmling.ScenePlay p = play();
    Wyrmling.EnemyBat b = bat(p, p.player.x, p.player.y);
    frames(1);
    // A bat on the player takes health down to 85.
    assertEquals(85, p.player.currentHealth);
    p.enemies.remove(b);
    Wyrmling.EnemyBug bug = w.new EnemyBug(p.player.x, p.player.y);
    p.enemies.add(bug);
    // The bug does no damage for 170 frames of protection; by 185 frames it has hit for 5 and is
    // removed.
    frames(170);
    assertEquals(85, p.player.currentHealth);
    frames(15);
    assertEquals(80, p.player.currentHealth);
    assertFalse(p.enemies.contains(bug));
  }

  @Test
  void killedBatDropsExpThatGivesASkillPoint() {
    Wyrmling.ScenePlay p = play();
    Wyrmling.EnemyBat b = bat(p, 2000, 1200);
    // Zero health removes the bat on the next frame and leaves at least two exp points at its
    // spot.
    b.health = 0;
    frames(1);
    assertFalse(p.enemies.contains(b));
    assertTrue(p.expPoints.size() >= 2);
    p.player.x = 2000;
    p.player.y = 1200;
    frames(60);
    assertTrue(p.expPoints.isEmpty());
    assertEquals(2, p.player.exp.level);
    assertTrue(p.player.exp.currentExperience > 0);
    // Collecting them reaches level 2 with leftover experience and grants one upgrade point.
    assertEquals(1, p.levelUpMenu.levelUpgradePoints);
  }

  @Test
  void levelUpPanelPausesAndSpendsPoints() {
    Wyrmling.ScenePlay p = play();
    press(Wyrmling.Keyboard.L);
    assertTrue(p.levelUpMenu.levelUpMenuShow);
    assertTrue(p.isGamePaused);
    frames(1);
    shown.clear();
    frames(1);
    assertTrue(shown.contains("Strength - 0"));

    // D is held while paused, so the player must not move until the menu closes.
    Wyrmling.Keyboard.handleKeyDown(Wyrmling.Keyboard.D);
    float x = p.player.x;
    p.levelUpMenu.levelUpgradePoints = 1;
    click(LEFT, 765, 260);
    assertEquals(1, w.strength);
    assertEquals(0, p.levelUpMenu.levelUpgradePoints);
    // With no points left a second click on the strength row changes nothing.
    click(LEFT, 765, 260);
    assertEquals(1, w.strength);
    assertEquals(x, p.player.x);

    click(LEFT, 640, 510);
    assertFalse(p.levelUpMenu.levelUpMenuShow);
    assertFalse(p.isGamePaused);
    assertTrue(p.player.x > x);
  }

  @Test
  void fireBlastExplodesAtTheCursorThenRecovers() {
    Wyrmling.ScenePlay p = play();
    Wyrmling.FireBlast f = p.explosion;
    // Clicking (640, 690) arms the blast, and the right click at the bat's position sets it off
    // there.
    w.intellegence = 5;
    Wyrmling.EnemyBat b = bat(p, 1000, 500);
    click(LEFT, 640, 690);
    assertEquals(f.PREP_STATE, f.currentState);
    click(RIGHT, 1000, 500);
    assertEquals(f.EXPLODE_STATE, f.currentState);
    frames(1);
    assertEquals(1000, f.x, 0.01);
    assertTrue(b.health < 10);
    frames(90);
    assertEquals(f.RECOVER_STATE, f.currentState);
    // The recover state lasts more than 110 frames and ends within 15 more.
    frames(110);
    assertEquals(f.RECOVER_STATE, f.currentState);
    frames(15);
    assertEquals(f.READY_STATE, f.currentState);
  }

  @Test
  void eggCarriedToTheLowerNestScores() {
    Wyrmling.ScenePlay p = play();
    // Standing at the upper nest, the click at (1155, 640) picks up the egg; a second click
    // neither replays the sound nor ends the round.
    p.player.x = 125;
    p.player.y = 125;
    frames(1);
    click(LEFT, 1155, 640);
    assertTrue(p.hasEgg);
    assertTrue(p.egg.followPlayer);
    w.getEgg.stop();
    click(LEFT, 1155, 640);
    assertFalse(w.getEgg.isPlaying());
    assertFalse(p.roundComplete);
    assertFalse(p.levelReset);

    // Reaching the lower nest scores within two frames and returns the egg to x = 125.
    p.player.x = 2420;
    p.player.y = 1310;
    frames(2);
    assertEquals(1, w.score);
    assertFalse(p.hasEgg);
    assertTrue(p.roundComplete);
    assertEquals(125, p.egg.x);
    assertFalse(p.egg.followPlayer);
  }

  @Test
  void restRefillsHealthAndRegeneratesTheCave() {
    Wyrmling.ScenePlay p = play();
    p.player.x = 125;
    p.player.y = 125;
    p.player.currentHealth = 40;
    frames(1);
    // The click at (1155, 690) rests, refilling health to pHealth; a second click regenerates the
    // cave.
    click(LEFT, 1155, 690);
    assertEquals(p.player.pHealth, p.player.currentHealth);
    frames(30);
    click(LEFT, 1155, 690);
    frames(30);
    assertEquals(p.levelOne.pillarNumbers, count(p, Wyrmling.Pillars.class));
    assertEquals(p.levelOne.nests, count(p, Wyrmling.Circle.class));
    // The enemy counts must match the level's fields, whatever they hold after the rest.
    assertEquals(p.levelOne.bats, count(p, Wyrmling.EnemyBat.class));
  }

  @Test
  void gameOverShowsTheScoreAndPlaysAgain() {
    Wyrmling.ScenePlay p = play();
    w.score = 12;
    w.strength = 3;
    p.player.currentHealth = 0;
    frames(1);
    assertTrue(w.gameOver);
    assertNotNull(w.sceneGameOver);
    frames(1);
    // A score of 12 lies in the 10 to 19 band shown by ratingBands, hence "Minor".
    assertTrue(shown.contains("Eggs transfered - 12"));
    assertTrue(shown.contains("A Minor Effort"));
    // Playing again keeps score and stats and clears gameOver.
    click(LEFT, 1080, 620);
    assertNotNull(w.scenePlay);
    assertFalse(w.gameOver);
    assertEquals(12, w.score);
    assertEquals(3, w.strength);
  }

  @Test
  void overlapFixTakesTheShorterAxisPush() {
    Wyrmling.CollisionSystems a = w.new CollisionSystems();
    Wyrmling.CollisionSystems b = w.new CollisionSystems();
    // With x and y as centres, a spans 0 to 10 and b spans 8 to 20, overlapping 2 in x but 14 in
    // y, so a is pushed 2 left.
    a.x = 5;
    a.setSize(10, 10);
    b.x = 14;
    b.y = 1;
    b.setSize(12, 20);
    assertEquals(new PVector(-2, 0), a.findOverlapFix(b));
    b.x = 5;
    b.y = 13;
    // Moving b by x and y alone leaves its edges stale, so calcEdges recomputes them; b's top at 3
    // now overlaps a's bottom at 5 by 2.
    b.calcEdges();
    assertEquals(new PVector(0, -2), a.findOverlapFix(b));
    b.y = 0;
    b.setSize(10, 10);
    assertEquals(0, a.findOverlapFix(b).x);
    a.applyFix(new PVector(0, -3));
    // Moving a up 3 shifts its top edge from -5 to -8, so applyFix also updates the edges.
    assertEquals(-3, a.edgeT + 5, 0.001);
  }

  @Test
  void onDownIsTrueForOneFrameOnly() {
    Wyrmling.Keyboard.handleKeyDown(Wyrmling.Keyboard.W);
    Wyrmling.Mouse.handleKeyDown(LEFT);
    assertTrue(Wyrmling.Keyboard.onDown(Wyrmling.Keyboard.W));
    assertTrue(Wyrmling.Mouse.onDown(LEFT));
    Wyrmling.Keyboard.update();
    Wyrmling.Mouse.update();
    assertFalse(Wyrmling.Keyboard.onDown(Wyrmling.Keyboard.W));
    assertFalse(Wyrmling.Mouse.onDown(LEFT));
    assertTrue(Wyrmling.Keyboard.isDown(Wyrmling.Keyboard.W));

    // Codes past 127, such as ' (222) and Insert (155), are ordinary keys.
    play();
    // keyPressed reads the sketch's keyCode field, so setting it stands for a key event.
    w.keyCode = 222;
    w.keyPressed();
    w.keyCode = 155;
    w.keyPressed();
    frames(1);
    assertTrue(Wyrmling.Keyboard.isDown(155));
  }

  @Test
  void statsStopAtTen() {
    Wyrmling.ScenePlay p = play();
    w.strength = 10;
    w.intellegence = 10;
    w.health = 10;
    w.growth = 10;
    p.levelUpMenu.speedLvlRep = 10;
    p.levelUpMenu.levelUpgradePoints = 5;
    press(Wyrmling.Keyboard.L);
    // The clicks at y 260, 310, 360, 410 and 460 hit the five stat rows, 50 px apart.
    for (int y = 260; y <= 460; y += 50) click(LEFT, 765, y);
    assertEquals(10, w.strength);
    assertEquals(10, w.intellegence);
    assertEquals(10, w.health);
    assertEquals(10, w.growth);
    assertEquals(10, p.levelUpMenu.speedLvlRep);
    shown.clear();
    frames(1);
    assertTrue(shown.contains("Strength - 10"));
    assertTrue(shown.contains("Health - 10"));
  }

  @Test
  void experienceThresholds() {
    Wyrmling.ExperienceSystem e = w.new ExperienceSystem();
    assertEquals(60.2, e.maxExperience, 0.01);
    e.currentExperience = 58.9f;
    e.update();
    assertEquals(1, e.level);
    // The level rises at 59.2 although maxExperience is 60.2; experience then resets to 0 and
    // maxExperience grows to 143.1, then 240.8 after levelUp.
    e.currentExperience = 59.2f;
    e.update();
    assertEquals(2, e.level);
    assertTrue(e.giveUpgradePoints);
    assertEquals(0, e.currentExperience);
    assertEquals(143.1, e.maxExperience, 0.05);
    e.levelUp();
    assertEquals(240.8, e.maxExperience, 0.05);
  }

  @Test
  void ratingBands() {
    w.switchToGameOver();
    // Each score is the lowest in its band, except 9, which sits just below 10.
    int[] scores = { 9, 10, 20, 30, 50, 100 };
    String[] ratings = { "Miserable", "Minor", "Modest", "Magnificent", "Miracolous", "Monumental" };
    for (int i = 0; i < scores.length; i++) {
      w.score = scores[i];
      shown.clear();
      frames(1);
      assertTrue(shown.contains("A " + ratings[i] + " Effort"), ratings[i]);
    }
  }
}
