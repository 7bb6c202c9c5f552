/*
 * Runs a Processing sketch for a top-down cave game. settings fixes a 1280×720 window, setup
 * builds the title scene and loads the shared sounds and fonts, and draw advances one scene per
 * frame by calling its update and then its draw. The four scene fields act as a state machine:
 * each switchTo method leaves exactly one of them non-null, and the scenes call these methods to
 * go from title to instructions to play to game over and back to play. Keyboard and Mouse keep
 * pressed-state tables that the input callbacks fill and that are copied at the end of each draw,
 * which gives one-frame press edges. ScenePlay owns the world objects, and they read the outer dt,
 * stat, score and gameOver fields directly.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PVector;
import processing.sound.SoundFile;

public class Wyrmling extends PApplet {

  /**
   * Exactly one of these four scene fields is non-null after setup, and draw tests them in this
   * order and runs only the first one it finds.
   */
  SceneTitle sceneTitle;
  ScenePlay scenePlay;
  SceneGameOver sceneGameOver;
  SceneInstructions sceneInstructions;


  

  public void settings() {
   // The play world is twice this size, 2560 by 1440, and walls, spawns and HUD positions are
   // built from width and height, so changing the window size also changes the world and its
   // layout.
   size(1280, 720);
  }


  // ASSETS
  // Sound
  SoundFile titleMusic;
  SoundFile gameMusic;
  SoundFile instructionMusic;
  SoundFile fireBlast;
  SoundFile bulletBlasts;
  SoundFile bats;
  SoundFile bugs;
  SoundFile hives;
  SoundFile bugDeath;
  SoundFile depositEgg;
  SoundFile dragonRoar;
  SoundFile wallBump;
  SoundFile expPickUp;
  SoundFile getEgg;
  SoundFile startButton;
  SoundFile button;

  // Font
  PFont title;
  PFont subTitle;
  PFont body;
  PFont buttonBig;



  /**
   * Seconds since the previous frame, recomputed at the start of every draw and used by most
   * timers and movement steps, so speeds in the scenes are in pixels per second.
   */
  float dt;
  float prevTime = 0;
  float zoomValue = 1; //Zoom value for scene play, used for drawing only
  int strength = 0; //Player strength
  /**
   * Starts at 1 rather than 0 because the Fire Blast cooldown falls by intellegence × dt each
   * frame, and at 0 it would never fall.
   */
  int intellegence = 1; //Player intellegence
  int health = 0; //Player health
  int growth = 0; //Player growth
  /**
   * Multiplies the dash velocity and ranges from 1.0 to 2.0 in steps of 0.1 bought in the level-up
   * menu.
   */
  float speedLvl = 1; //Player speed level
  /**
   * Set by Player.update when health reaches 0, read at the end of ScenePlay.update, and cleared
   * by the restart button on the game-over screen.
   */
  boolean gameOver; //Variable to trigger game over state
  /**
   * When a new ScenePlay is made, nothing resets score or the stat fields above, so they carry
   * over into a restarted run.
   */
  int score = 0; //Game score


  public void setup() {
    // The title scene is built before the sounds and fonts load. Its constructor uses neither, and
    // Processing calls draw only after setup returns.
    switchToTitle();

    //Load music into variable
    titleMusic = new SoundFile(this, "Sounds/TitleMusic.mp3");
    gameMusic = new SoundFile(this, "Sounds/GameMusic.wav");
    instructionMusic = new SoundFile(this, "Sounds/InstructionMusic.mp3");


    //Load sound effects from the sounds folder of the sketch
    fireBlast = new SoundFile(this, "Sounds/FireBlast.mp3");
    bulletBlasts = new SoundFile(this, "Sounds/BulletBlasts.mp3");
    bats = new SoundFile(this, "Sounds/BatChirps.mp3");
    bugs = new SoundFile(this, "Sounds/BugBuzzing.mp3");
    hives = new SoundFile(this, "Sounds/Crumple.mp3");
    bugDeath = new SoundFile(this, "Sounds/BugSquish.mp3");
    depositEgg = new SoundFile(this, "Sounds/Chime.mp3");
    dragonRoar = new SoundFile(this, "Sounds/Roar.mp3");
    wallBump = new SoundFile(this, "Sounds/Bump.mp3");
    expPickUp = new SoundFile(this, "Sounds/ExpGrab.mp3");
    getEgg = new SoundFile(this, "Sounds/GetEgg.mp3");
    startButton = new SoundFile(this, "Sounds/StartButton.mp3");
    button = new SoundFile(this, "Sounds/Button.mp3");


    if (gameMusic.isPlaying()) gameMusic.pause(); //If the game music is playing, pause it
    // The title track loops until the instructions scene pauses it.
    if (!titleMusic.isPlaying()) titleMusic.loop(); //If the Title Music is not playing, loop it

    //Load fonts into variable

    title = loadFont("Text/TitleScreen.vlw");
    subTitle = loadFont("Text/SubtitleSize.vlw");
    body = loadFont("Text/BodyFontRegSize.vlw");
    buttonBig = loadFont("Text/Button_Big_Size.vlw");
  }




  public void draw() {
    // dt must be updated before any scene runs, because every scene update reads it.
    calcDeltaTime(); //Run delta time function
    background(255);//Reset the background every frame

    // A scene's update may call a switchTo method that nulls its own field, so the field is tested
    // again before draw. The newly made scene first runs on the next frame, because this chain is
    // else-if.
    if (sceneTitle != null) {
      sceneTitle.update();
      if (sceneTitle != null) sceneTitle.draw();
    } else if (scenePlay != null) {
      scenePlay.update();
      if (scenePlay != null) scenePlay.draw();
    } else if (sceneGameOver != null) {
      sceneGameOver.update();
      if (sceneGameOver != null) sceneGameOver.draw();
    } else if (sceneInstructions != null) {
      sceneInstructions.update();
      if (sceneInstructions != null) sceneInstructions.draw();
    }

    // The snapshots are taken after the scene has read input. onDown compares the current state
    // with this snapshot, so each press is reported in exactly one draw, and taking the snapshot
    // before the scenes would hide every press.
    Keyboard.update();
    Mouse.update();
  }

  public void mousePressed() {
    // mouseButton is Processing's LEFT, RIGHT or CENTER code and is used directly as the index
    // into Mouse's table.
    Mouse.handleKeyDown(mouseButton);
  }

  public void mouseReleased() {
    Mouse.handleKeyUp(mouseButton);
  }

  /**
   * Each switch builds a fresh scene, so the constructor's side effects, such as music changes or
   * a new player and level, happen on every switch.
   */
  public void switchToTitle() {
    sceneTitle = new SceneTitle();
    scenePlay = null;
    sceneGameOver = null;
    sceneInstructions = null;
  }

  public void switchToInstructions() {
    sceneTitle = null;
    sceneInstructions = new SceneInstructions();
    scenePlay = null;
    sceneGameOver = null;
  }

  /**
   * A new ScenePlay rebuilds the player, level, egg and enemies, while stats, score and gameOver
   * live in the outer class and are not touched here.
   */
  public void switchToPlay() {
    scenePlay = new ScenePlay();
    sceneTitle = null;
    sceneGameOver = null;
    sceneInstructions = null;
  }

  public void switchToGameOver() {
    sceneGameOver = new SceneGameOver();
    scenePlay = null;
    sceneTitle = null;
    sceneInstructions = null;
  }

  public void keyPressed() {
    // For letters keyCode is the upper-case character code whether or not shift is held, so 'W'
    // and 'w' both index the same Keyboard slot.
    Keyboard.handleKeyDown(keyCode);
  }

  public void keyReleased() {
    Keyboard.handleKeyUp(keyCode);
  }

  public void calcDeltaTime() {
    //Seconds passed since the previous frame
    float currTime = millis();
    // millis counts from sketch start and prevTime starts at 0, so the first frame's dt covers all
    // the time since launch, including asset loading. At 60 frames per second frames are 16.7 ms
    // apart, giving dt ≈ 0.0167.
    dt = (currTime - prevTime) / 1000;
    prevTime = currTime;
  }

  /**
   * Shows the title and a Begin button. After the click it fades the background toward black and,
   * three seconds later, switches to the instructions.
   */
  class SceneTitle {
    SceneTitle() {
      // Centred 200 px below the middle of the screen, 200×100, with base colour (180, 20, 10).
      start = new Button(width/2, height/2 + 200, 200, 100, 180, 20, 10);

      // The fade starts from (211, 45, 45), and update lowers each channel after the click.
      redFade = 211;
      greenFade = 45;
      blueFade = 45;
    }
    Button start;

    boolean startPlay = false; //Variable to check if the player started the level. Used for triggering transition to the next scene.
    /**
     * Counts down only after startPlay is set, so it stays at 3 until the click.
     */
    float startDelay = 3; //Current delay from starting the game and the game actually starting.
    //These variables are used to gradually fade from one colour to the other.
    float redFade;
    float greenFade;
    float blueFade;

    public void update() {

      start.buttonText = "Begin";
      start.setTextSize(80);


      // The hover colour is assigned only while the mouse is over the button, just before
      // start.update copies it into the drawn colour in the same frame.
      if ( start.checkMouseOverlap()) {
        start.setButtonOverlapColor(10, 200, 10); //Change colour reference

        if (Mouse.onDown(LEFT)) {
          // The isPlaying guard stops another click during the fade from restarting the sound.
          if (!startButton.isPlaying()) startButton.play();

          startPlay = true; //If the button overlaps with the mouse, and the left mouse button is pressed, set start play to true
        }
      }

      if (!startPlay) start.update(); //Update button unless the game has started
      if (startPlay) {
        //These are used to track the gradual colour change
        startDelay -= dt;
        // Red falls from 211 at 100 per second and reaches 0 after 2.11 s. Green and blue fall
        // from 45 at 45 per second and reach 0 after 1 s. All three are clamped at 0 and stay
        // black until the three-second delay ends.
        redFade -= 100 * dt;
        greenFade -= 45 * dt;
        blueFade -= 45 * dt;


        if (redFade <= 0) redFade = 0;
        if (greenFade <= 0) greenFade = 0;
        if (blueFade <= 0) blueFade = 0;
      }
      // Runs every frame, but startDelay only drops after the click, so the switch happens about 3
      // s after Begin is pressed.
      if (startDelay <= 0) switchToInstructions();//Switches you to the instructions once sequence is finished.
    }

    public void draw() {
      // A full-window rectangle in the fade colour covers the white background cleared in draw.
      fill(redFade, greenFade, blueFade);
      rect(0, 0, width, height);

      fill(0);
      textFont(title);
      textSize(200);
      textAlign(CENTER, CENTER);
      text("Wyrmling", width/2, 200);
      textFont(buttonBig);

      if ( !startPlay) start.draw(); //Draw button unless the game has started
    }
  }






  /**
   * Shows the story and controls. Clicking Start Game stops the instruction music and fades the
   * background to black at 100 per second, and once all three channels reach 0 it switches to
   * play.
   */
  class SceneInstructions {
    float redFade;
    float greenFade;
    float blueFade;
    boolean proceed;

    String backStory = "You are a young Wyrmling tasked with moving your eggs from one part of the Cave of Mystery to the other. You're not sure how," +
      " but the cave regularly changes its insides and creatures within. Try to get as many Eggs accross as you can.";
    String instructions = "Use the WASD keys to move around. Use the mouse to fire your firebolts at enemies. Take the egg from the Upper left corner down to the Lower right. "
      + "You can only recover your health while resting at the upper nest. Be Careful though, a new egg, or resting, will change the Cave of Mystery. "
      +  "Clicking on Fire Blast will give you a powerfull attack but it takes some time for you to recover that ability. "
      + "Press L to Level up yourself. Use SPACE to dash...But you might leave your Egg behind";

    String levelUp = "Strength: Increases firebolt damage. "
      + "Intellegence: Decreases recovery time for Fire Blast.                                                                     "
      + "Health: Increases your over all health.              "
      + "Growth: Increases how much EXP you get from enemies.                                                               "
      + "Speed: Increases your dashing speed.";


    Button startGame;

    SceneInstructions() {
      startGame = new Button(width - 400, height - 200, 300, 150, 10, 200, 50);
      // Pauses rather than stops the title track, then starts the instruction track looping.
      if (titleMusic.isPlaying()) titleMusic.pause();
      instructionMusic.loop();

      // Starting from (255, 214, 131) at 100 per second, blue reaches 0 after 1.31 s, green after
      // 2.14 s and red after 2.55 s, so the switch to play happens about 2.55 s after the click.
      redFade = 255;
      greenFade = 214;
      blueFade = 131;
    }

    public void update() {

      startGame.update();
      startGame.buttonText = "Start Game?";
      startGame.setTextSize(50);

      if (startGame.checkMouseOverlap()) {

        startGame.setButtonOverlapColor(0, 0, 255);

        // Clicking again during the fade sets proceed again and replays the click sound, but the
        // fade just continues.
        if (Mouse.onDown(LEFT)) {
          button.play();
          proceed = true;
          if (instructionMusic.isPlaying()) instructionMusic.stop();
        }
      }

      if (proceed) {
        //These are used to track the gradual colour change
        redFade -= 100 * dt;
        greenFade -= 100 * dt;
        blueFade -= 100 * dt;

        if (redFade <= 0) redFade = 0;
        if (greenFade <= 0) greenFade = 0;
        if (blueFade <= 0) blueFade = 0;
      }
      // Tested every frame, but before the click the channels stay above 0, so this fires only
      // when the fade has finished.
      if ( redFade <= 0 && greenFade <= 0 && blueFade <= 0) {
        if (instructionMusic.isPlaying()) instructionMusic.stop();
        switchToPlay();
      }
    }

    public void draw() {
      // The background itself carries the fade colour, so the text and button stay drawn over it
      // while it darkens.
      background(redFade, greenFade, blueFade);

      textFont(title);
      text("The Story Thus Far...", 550, 50);

      textFont(subTitle);
      textAlign(LEFT, LEFT);
      // With four numeric arguments text wraps inside a box given as x, y, width and height.
      text(backStory, 50, 200, 550, 360);
      text(instructions, 50, 400, 550, 360);
      text(levelUp, 700, 200, 450, 360);
      textAlign(CENTER, CENTER);

      startGame.draw();
    }
  }

  /**
   * Holds one run's world: a 2560×1440 arena bounded by four walls, the player and camera, the
   * egg, the level's two nests and every spawned enemy, bullet and experience point. update
   * handles the nest buttons, egg deposits, wall pushes, spawning in stages, combat, pickups and
   * the level-up menu. draw renders the world through the camera and then the HUD in screen space.
   */
  class ScenePlay {
    Camera camera;
    Player player;
    Hud hud;
    GameLevel levelOne;
    LevelUp levelUpMenu;
    Egg egg;

    Wall top;
    Wall bottom;
    Wall leftSide;
    Wall rightSide;

    FireBlast explosion;

    /**
     * Holds pillars, nests, bats, bugs and one base Enemy together, and the loop in update tells
     * them apart with the isBat, isBug and canPushPlayer flags.
     */
    ArrayList<Enemy> enemies = new ArrayList<>(); //Array to store enemies
    ArrayList<Circle> circles = new ArrayList<>(); //Array to store circles
    ArrayList<GroundFlavor> rocks = new ArrayList<>(); //Array to store Ground Flavor
    ArrayList<Bullet> bullets = new ArrayList<>(); //Array to store bullets
    ArrayList<ExpPoint> expPoints = new ArrayList<>(); //Array to store ExpPoints
    ArrayList<Pillars> pillar = new ArrayList<>();

    /**
     * Set when the level-up menu opens with L and cleared in the same frame that the menu is
     * hidden.
     */
    boolean isGamePaused = false; //Pauses the updates of everything in the level
    /**
     * Lets exactly one base Enemy be added, on the first update.
     */
    boolean updateSpawner = true;
    /**
     * Set by Rest, or by Get Egg after a deposit, and consumed at the next level rebuild.
     */
    boolean levelReset;
    /**
     * True from picking the egg up at the recover nest until it is deposited at the advance nest.
     */
    boolean hasEgg;
    /**
     * Set on a deposit, so the next Get Egg click also rebuilds the level.
     */
    boolean roundComplete;

    /**
     * Each spawn counter is compared with the level's target and raised by one per frame until it
     * reaches the target.
     */
    int rocksOnGround;
    int batSpawn;
    int circleSpawn;
    int pillarSpawn;
    boolean pillarComplete;

    /**
     * Set to 3 on a hit, counted down only while the game is not paused, and clamped at 0 once
     * immunity ends.
     */
    float iFrames; //Invincibility frames when colliding with enemies

    float batStuckTimer; //Keeps bats in standby for a while after a bat hits the player
    boolean batStuck;


    ScenePlay() {
      if (titleMusic.isPlaying()) titleMusic.pause();
      if (!gameMusic.isPlaying()) gameMusic.loop();
      // The player starts at (640, 360) in world coordinates, inside the upper-left quarter of the
      // 2560×1440 world.
      player = new Player(width/2, height/2); //Player location
      // The camera starts centred on the player, with no easing on the first frame.
      camera = new Camera(player); //Create camera object and pass player object for tracking.
      levelUpMenu = new LevelUp();
      hud = new Hud(); //Create Hud Object
      // parseInt truncates, so pillars number 10–24, nests 3–7 and bats 5–14. The recover nest
      // sits at (125, 125) and the advance nest at (2420, 1310), near opposite corners.
      levelOne = new GameLevel(125, 125, 2420, 1310, parseInt(random(10, 25)), parseInt(random(3, 8)), parseInt(random(5, 15))); //Create level object with randomly generated numbers.
      // The egg starts on the recover nest.
      egg = new Egg(levelOne.x, levelOne.y); //Create egg object
      explosion = new FireBlast(); //Create explosion

      levelReset = false; //Used to reset the game level
      // Wall creation
      top = new Wall(width, 0, 2560, 100, true); //Creates the top wall
      bottom = new Wall(width, height * 2, 2560, 100, true); //Creates the bottom wall
      leftSide = new Wall(0, height, 100, 1440, false); //Creates the left wall
      rightSide = new Wall(width * 2, height, 100, 1440, false); //Creates the right wall

      // Randomization of ground flavor
      rocksOnGround = parseInt(random(50, 200)); //Generates the number of rocks on the ground
      // Scatters 50–199 decorative rocks anywhere on the 2560×1440 floor. They are drawn but never
      // collide.
      for (int i = 0; i < rocksOnGround; i++) {
        GroundFlavor r = new GroundFlavor(random(width * 2), random(height * 2));
        rocks.add(r);
      }
    }



    public void update() {

      if (startButton.isPlaying()) startButton.pause();

      levelUpMenu.update();
      camera.update();
      levelOne.update();
      // Once immunity runs out the player can be damaged again, and clamping to 0 stops the
      // counter sinking further while no hits arrive.
      if (iFrames <= 0) {
        iFrames = 0;
        player.collisionProtection = false;
      }
      // Standing on the recover nest shows Get Egg and Rest. checkOverlap compares box edges, so
      // the 96×96 player counts as on the 100×100 nest as soon as their boxes touch.
      if (levelOne.recoverSpot.checkOverlap(player)) {
        hud.canGetEgg = true;
        hud.canRest = true;

        // A Get Egg click picks the egg up only when it is not already carried, and after a
        // deposit the same click also rebuilds the level.
        if (hud.getEgg.checkMouseOverlap()) {
          hud.getEgg.setButtonOverlapColor(0, 200, 150); //Change getEgg button colour
          if (Mouse.onDown(LEFT)) {
            if (!hasEgg) {
              getEgg.play();
              egg.followPlayer = true;
              hasEgg = true;
            }
            if (roundComplete) {
              levelReset = true;
              roundComplete = false;
            }
          }
        }
        if (hud.rest.checkMouseOverlap()) {
          hud.rest.setButtonOverlapColor(0, 150, 200); //Change rest button colour
          if (Mouse.onDown(LEFT)) {
            // Resting refills health to the current maximum and also rebuilds the level.
            player.currentHealth = player.pHealth; //Resets player health
            levelReset = true;
          }
        }
      } else {
        hud.canGetEgg = false;
        hud.canRest = false;
      }
      // A deposit needs only hasEgg and the player overlapping the advance nest; where the egg is
      // does not matter. Clearing hasEgg makes each trip count once.
      if (levelOne.advanceSpot.checkOverlap(player) && hasEgg) {
        depositEgg.play();
        // isBroken makes the next egg.update return the egg to the recover nest and stop it
        // following.
        egg.isBroken = true;
        score++;
        hasEgg = false;
        roundComplete = true;
      }
      // batStuckTimer falls every frame and is held at −1. Bats treat any value of 0 or more as an
      // order to wait, so a bat hit, which sets it to 3, stands every bat down for three seconds.
      batStuckTimer -= dt;
      if (batStuckTimer <= -1) {
        batStuckTimer = -1;
      }


      //Player collisions with walls
      if (top.checkOverlap(player)) player.applyFix(player.findOverlapFix(top));
      // Each overlapping wall pushes the player out along the axis that needs the smaller move.
      if (bottom.checkOverlap(player)) player.applyFix(player.findOverlapFix(bottom));
      if (leftSide.checkOverlap(player)) player.applyFix(player.findOverlapFix(leftSide));
      if (rightSide.checkOverlap(player)) player.applyFix(player.findOverlapFix(rightSide));

      //Level regeneration based on randomized numbers.
      if (levelReset) {
        // The old level's enemies are cleared, and the spawners below add the new set one per
        // frame.
        enemies.clear();
        // Uses the same ranges as the constructor: nests 3–7, pillars 10–24, bats 5–14. Zeroing
        // the counters restarts the one-per-frame spawning below. Bullets and experience points
        // are not cleared.
        levelOne.nests = parseInt(random(3, 8));
        levelOne.pillarNumbers = parseInt(random(10, 25));
        levelOne.bats = parseInt(random(5, 15));
        circleSpawn = 0;
        pillarSpawn = 0;
        batSpawn = 0;
        levelReset = false;
        pillarComplete = false;
      }
      //Update enemy spawner
      if (updateSpawner) {
        // The base Enemy draws nothing and has a radius of 0.
        Enemy s = new Enemy();
        enemies.add(s);
        updateSpawner = false;
      }

      //Spawns Pillars
      if (pillarSpawn < levelOne.pillarNumbers) {
        // One pillar per frame, placed with x in 400–2360 and y in 200–1240, which keeps it off
        // the left 400 px and 200 px from the other edges. Width and height are each 50–199.
        Pillars p = new Pillars(random(400, width * 2 - 200), random(200, height * 2 - 200), random(50, 200), random(50, 200));
        enemies.add(p);
        pillarSpawn++;
        // Set by the first pillar of a round, so nests and bats start spawning in that same frame
        // and keep going one per frame alongside the pillars.
        pillarComplete = true;
      }

      //Spawns bats and circles (nests)
      if (pillarComplete) {
        if (circleSpawn < levelOne.nests) {
          // A nest places itself at a random point within the first 1280×720 of the world.
          Circle b = new Circle();
          enemies.add(b);
          circleSpawn++;
        }

        if (batSpawn < levelOne.bats) {
          EnemyBat eb = new EnemyBat(random(400, width * 2 - 200), random(200, height * 2 - 200));
          enemies.add(eb);
          batSpawn++;
        }
      }

      //Runs update for bullets, once per frame
      for (int l = 0; l < bullets.size(); l++) {
        Bullet b = bullets.get(l);
        // While the game is paused, bullets keep their positions but are still tested against
        // enemies below only if enemies update, which also stops while paused.
        if (!isGamePaused) b.update();
      }

      //Runs update for enemies
      for (int i = 0; i < enemies.size(); i++) {
        Enemy e = enemies.get(i);
        if (!isGamePaused) {
          e.update();
          // The buzz starts whenever a bug updates and the sound is not already playing.
          if (e.isBug && !bugs.isPlaying()) bugs.play();
          //Bullet collision with enemies
          for (int l = 0; l < bullets.size(); l++) {
            Bullet b = bullets.get(l);
            // A bullet's radius is never set and stays 0, so a hit needs the bullet centre within
            // the enemy's radius, for example within 30 px of a bat.
            if (b.checkRadialCollision(e)) {
              // A bug dies from any single bullet, whatever its health.
              if (e.isBug) {
                e.isDead = true;
                bugDeath.play();
                if (bugs.isPlaying()) bugs.stop();
              }
              // Damage is 1 plus strength. A bat with 10 health takes 10 hits at strength 0, and
              // one hit at strength 9 or 10.
              e.health -= 1 + strength;
              b.isDead = true;
            }
            if (b.isDead) bullets.remove(b);
          }
          //Special interactions

          if (e.checkOverlap(player) && e.canPushPlayer) {
            // Only pillars and nests set canPushPlayer, and they push the player out of their
            // boxes like the walls do.
            player.applyFix(player.findOverlapFix(e));
          }

          //Damage
          if (!player.collisionProtection && e.checkRadialCollision(player)) {
            // The player's radius is never set, so it is 0: a bat hits within 30 px of the player
            // centre and a bug within 10 px. collisionProtection then blocks damage for the 3 s of
            // iFrames.
            if (e.isBat) {
              player.currentHealth -= 15;
              player.collisionProtection = true;
              e.hasAttacked = true;
              iFrames = 3;
              // Starting batStuckTimer at 3 makes every bat back off, not just the one that hit.
              batStuckTimer = 3;
            }
            if (e.isBug ) {
              player.currentHealth -= 5;
              player.collisionProtection = true;
              if (bugs.isPlaying()) bugs.pause();
              iFrames = 3;
              bugDeath.play();
              // A bug deals 5 damage and dies on contact.
              e.isDead = true;
            }
          }
          //Explosion interactions
          if (e.checkRadialCollision(explosion)) {
            // health is an int, so this compound assignment truncates. 10 − 0.1 gives 9.9, stored
            // as 9, so each frame inside the blast removes one whole point; at 0, −0.1 truncates
            // back to 0.
            if (explosion.currentState == explosion.EXPLODE_STATE) e.health -= 0.1f;
          }
          // Bats and nests add their experience drops in their own update when health reaches 0,
          // before they are removed here.
          if (e.isDead) {
            if (e.isBug) {
              if (bugs.isPlaying()) bugs.stop();
            } else if (e.isBat && bats.isPlaying()) bats.stop();
            enemies.remove(e);
          }
        }
          }

          //Runs update for Exp
          for (int k = 0; k < expPoints.size(); k++) {
            ExpPoint e = expPoints.get(k);
            if (!isGamePaused) e.update();
            if (e.checkOverlap(player)) {
              // Each pickup adds its amount plus growth to the pool, which ExperienceSystem drains
              // into the bar over the following frames.
              player.exp.expPool += e.expAmount + growth;
              e.isDead = true;
              expPickUp.play();
            }
            if (e.isDead) {
              expPoints.remove(e);
            }
          }

          // The flag is set on each level-up and consumed here, which gives one upgrade point per
          // level gained.
          if (player.exp.giveUpgradePoints) {
            levelUpMenu.levelUpgradePoints++;
            player.exp.giveUpgradePoints = false;
          }

          // Each stat click spends one point and is refused at the cap of 10 or when no points are
          // left.
          if (levelUpMenu.strengthButton.checkMouseOverlap()) {
            levelUpMenu.strengthButton.setButtonOverlapColor(255, 255, 255);
            if (Mouse.onDown(LEFT)) {
              if (strength < 10 && levelUpMenu.levelUpgradePoints > 0) {
                button.play();
                strength++;
                levelUpMenu.levelUpgradePoints--;
              }
            }
          }
          if (levelUpMenu.intButton.checkMouseOverlap()) {
            levelUpMenu.intButton.setButtonOverlapColor(255, 255, 255);
            if (Mouse.onDown(LEFT)) {
              if (intellegence < 10 && levelUpMenu.levelUpgradePoints > 0) {
                button.play();
                intellegence++;
                // intellegenceRep, shown in the menu, starts at 0 while intellegence starts at 1,
                // so the displayed number is one below the value FireBlast uses.
                levelUpMenu.intellegenceRep++;
                levelUpMenu.levelUpgradePoints--;
              }
            }
          }
          if (levelUpMenu.healthButton.checkMouseOverlap()) {
            levelUpMenu.healthButton.setButtonOverlapColor(255, 255, 255);
            if (Mouse.onDown(LEFT)) {
              if (health < 10 && levelUpMenu.levelUpgradePoints > 0) {
                button.play();
                health++;
                levelUpMenu.levelUpgradePoints--;
              }
            }
          }
          if (levelUpMenu.growthButton.checkMouseOverlap()) {
            levelUpMenu.growthButton.setButtonOverlapColor(255, 255, 255);
            if (Mouse.onDown(LEFT)) {
              if (growth < 10 && levelUpMenu.levelUpgradePoints > 0) {
                button.play();
                growth++;
                levelUpMenu.levelUpgradePoints--;
              }
            }
          }
          if (levelUpMenu.speedButton.checkMouseOverlap()) {
            levelUpMenu.speedButton.setButtonOverlapColor(255, 255, 255);
            if (Mouse.onDown(LEFT)) {
              // Speed rises by 0.1 per point from 1.0 to at most 2.0, so ten points max it out.
              // speedLvlRep counts the points for display.
              if (speedLvl < 2 && levelUpMenu.levelUpgradePoints > 0) {
                button.play();
                speedLvl += 0.1f;
                if (speedLvl >= 2) speedLvl = 2;
                levelUpMenu.speedLvlRep++;
                levelUpMenu.levelUpgradePoints--;
              }
            }
          }
          if (levelUpMenu.levelMenuDismissButton.checkMouseOverlap()) {
            levelUpMenu.levelMenuDismissButton.setButtonOverlapColor(80, 255, 80);
            if (Mouse.onDown(LEFT)) {
              button.play();
              levelUpMenu.levelUpMenuShow = false;
            }
          }
          // While the menu shows, its buttons refresh their hover colours and the player may not
          // fire.
          if (levelUpMenu.levelUpMenuShow) {
            player.bulletPause = true;
            levelUpMenu.strengthButton.update();
            levelUpMenu.intButton.update();
            levelUpMenu.healthButton.update();
            levelUpMenu.growthButton.update();
            levelUpMenu.speedButton.update();
            levelUpMenu.levelMenuDismissButton.update();
          } else player.bulletPause = false;


          //Fire Blast
          if (hud.explodePower.checkMouseOverlap()) {
            // Clicking Fire Blast arms the blast in PREP_STATE, and a right click then sets it off
            // at the cursor.
            if (Mouse.onDown(LEFT)) {
              button.play();
              explosion.currentState = explosion.PREP_STATE;
            }
          }



          // While paused, the egg, player, blast, HUD and immunity timer are frozen, but the
          // level-up buttons above still respond.
          if (!isGamePaused) {
            egg.update();
            player.update();
            explosion.update();
            hud.update();
            iFrames -= dt;
          }

          // L opens the menu and pauses in the same frame. The test below keeps the pause because
          // the menu now shows, and Done lifts it in the frame the menu hides.
          if (Keyboard.onDown(Keyboard.L)) {
            levelUpMenu.levelUpMenuShow = true;
            isGamePaused = true;
          }
          if (!levelUpMenu.levelUpMenuShow) isGamePaused = false;

          // gameOver is checked last, so this frame's updates finish before the scene is replaced.
          if (gameOver) {
            switchToGameOver();
          }
        }

        public void draw() {

          // Black fills whatever part of the window lies outside the world floor.
          background(0, 0, 0);
          
          pushMatrix();
          // Translating by minus the camera position turns world coordinates into screen
          // coordinates for everything until popMatrix. A zoomValue of 1 leaves sizes unchanged.
          translate(-camera.x, -camera.y);
          scale(zoomValue);

          fill(0xFFFFD683);
          // The floor is 2560×1440, matching the world bounds used for spawning and walls.
          rect(0, 0, width * 2, height * 2); 
          noFill();

          //Ground flavor draw
          for (int i = 0; i < rocks.size(); i++) {
            GroundFlavor r = rocks.get(i);
            r.draw();
          }

          //Wall draws
          top.draw();
          bottom.draw();
          leftSide.draw();
          rightSide.draw();


          //Bullets draw
          for (int i = 0; i < bullets.size(); i++) {
            Bullet b = bullets.get(i);
            b.draw();
          }

          //Enemies draw
          for (int i = 0; i < enemies.size(); i++) {
            Enemy e = enemies.get(i);
            e.draw();
          }

          //Exp draw
          for (int i = 0; i < expPoints.size(); i++) {
            ExpPoint e = expPoints.get(i);
            e.draw();
          }

          //Fire Blast and level triggers draw
          explosion.draw();
          levelOne.draw();

          //Player draw
          egg.draw();
          player.draw();
          // After popMatrix, the menu, pause bars, HUD and experience bar are drawn in screen
          // coordinates, which is also where Button hit tests measure the mouse.
          popMatrix();
          if (levelUpMenu.levelUpMenuShow) levelUpMenu.draw();

          if (isGamePaused) {
            fill(255, 0, 0);
            rect(100, 100, 28, 100);
            rect(140, 100, 28, 100);
            noFill();
          }
          hud.draw();
          player.exp.draw();
        }
      }

      class SceneGameOver {
        Button restartButton;
        Button quitButton;
        SceneGameOver() {
          // Again sits at the bottom right and Quit at the bottom left, both 200×100 in grey.
          restartButton = new Button(width - 200, height - 100, 200, 100, 128, 128, 128);
          restartButton.buttonText = "Again?";

          quitButton = new Button(200, height - 100, 200, 100, 128, 128, 128);
          quitButton.buttonText = "Quit?";
          // The title track was only paused earlier, so it plays once here instead of looping.
          if (!titleMusic.isPlaying()) titleMusic.play();
        }

        public void update() {
          // Runs every frame while this scene shows, keeping the game track paused.
          if (gameMusic.isPlaying()) gameMusic.pause();


          restartButton.setButtonOverlapColor(20, 255, 20);
          restartButton.setTextColor(0, 0, 0);
          if (restartButton.checkMouseOverlap()) {
            if (Mouse.onDown(LEFT)) {
              if (!gameMusic.isPlaying()) gameMusic.loop();
              button.play();

              // gameOver must be cleared before switchToPlay, because the new ScenePlay checks it
              // at the end of every update and would switch straight back.
              gameOver = false; 
              switchToPlay();
            }
          }

          quitButton.setButtonOverlapColor(255, 20, 20);
          quitButton.setTextColor(0, 0, 0);
          if (quitButton.checkMouseOverlap()) {
            if (Mouse.onDown(LEFT)) {
              button.play();

              exit();
            }
          }


          restartButton.update();
          quitButton.update();
        }

        public void draw() {
          background(100, 0, 0);
          textFont(title);
          textAlign(CENTER, CENTER);
          text("GAME OVER", width/2, 100);
          textFont(buttonBig);
          textSize(50);
          text("Eggs transfered - " + score, width/2, height/2+100);

          // Score bands: under 10 is Miserable, 10–19 Minor, 20–29 Modest, 30–49 Magnificent,
          // 50–99 Miracolous and 100 or more Monumental. For example, 25 shows "A Modest Effort".
          if (score >= 10 && score < 20) {
            text("A Minor Effort", width/2, height/2+200);
          } else if (score >= 20 && score < 30) {
            text("A Modest Effort", width/2, height/2+200);
          } else if (score >= 30 && score < 50) {
            text("A Magnificent Effort", width/2, height/2+200);
          } else if (score >= 50 && score < 100) {
            text("A Miracolous Effort", width/2, height/2+200);
          } else if (score >= 100) {
            text("A Monumental Effort", width/2, height/2+200);
          } else text("A Miserable Effort", width/2, height/2+200);


          restartButton.draw();
          quitButton.draw();
        }
      }

      /**
       * Moves with WASD, dashes with SPACE, fires bullets toward the mouse and sets the outer
       * gameOver flag when health runs out.
       */
      class Player extends CollisionSystems {
        Player(float xPos, float yPos) {
          x = xPos;
          y = yPos;
          // The 96×96 box is used for wall, nest and pillar overlaps, and update resizes the
          // sprite to the same size.
          setSize(96, 96);
          // velocity holds the walk speed per axis, which update multiplies by the key direction,
          // not a current motion.
          velocity.x = 250;
          velocity.y = 250;
          exp = new ExperienceSystem();

          player = loadImage("Player/Player.png");
        }
        int pHealth = 100;


        /**
         * Initialised from the default of 100. pHealth later grows with the health stat, but
         * currentHealth only refills on Rest.
         */
        int currentHealth = pHealth;
        boolean collisionProtection = false; //Variable to control when player can take damage

        ExperienceSystem exp;

        PImage player;

        PVector acceleration = new PVector();
        PVector dashVelocity = new PVector(); 
        float angleToMouse = 0;
        boolean isDashing = false; //Tracks whether the dash is active or not
        float dashTimer = 0.35f; //Tracks how long the dashing process goes on for
        float dashCooldown = 1.5f; //The cooldown before the dash is available again
        boolean canDash = true; //Tracks if the dash is ready to be used again.
        boolean bulletPause;

        public void update() {
          // Refreshes the edges from the last frame's position before anything moves.
          super.update(); //Collision Systems update();


          player.resize(96, 96);
          calcAngleToMouse();
          exp.update(); //Calls Experience system update();
          // Maximum health is 100 plus 10 per health point, so ten points give 200.
          pHealth = 100 + health * 10;

          // A dash lasts 0.35 s, after which the timer is reset for the next one.
          if (isDashing) {
            dashTimer -= dt;

            //Timer to stop dash, resets dash and dash timer
            if (dashTimer <= 0) {
              isDashing = false;
              dashTimer = 0.35f;
            }
          }

          // The cooldown starts counting when the dash starts, so another dash is possible 1.5 s
          // after the previous one began.
          if (!canDash) {
            dashCooldown -= dt;

            if (dashCooldown <= 0) {
              canDash = true; //Allows dash to be activated
              dashCooldown = 1.5f;
            }
          }

          // Any fresh left press plays the shot sound. A bullet starting at the player centre and
          // heading toward the mouse is added unless bulletPause is set.
          if (Mouse.onDown(LEFT)) {
            bulletBlasts.play();
            if (!bulletPause) {
              Bullet b = new Bullet(x, y, angleToMouse);
              scenePlay.bullets.add(b);
            }
          }

          // SPACE needs the cooldown finished and no dash in progress.
          if (Keyboard.onDown(Keyboard.SPACE) && canDash && !isDashing) {
            isDashing = true;
            canDash = false;

            // moveDirection is a unit vector, so dashVelocity is 1500 px/s in the held direction.
            // With no keys held it is zero, and the player stands still for the dash.
            dash( 1500, moveDirection());
          }

          // Walking moves 250 × each direction component per second, so W+D gives (0.707, −0.707),
          // about 177 px/s on each axis. A dash moves 1500 × speedLvl, so at speedLvl 1.5 that is
          // 2250 px/s, about 790 px over 0.35 s.
          if (!isDashing) {
            x += velocity.x * moveDirection().x * dt;
            y += velocity.y * moveDirection().y * dt;
          } else {
            x += dashVelocity.x * speedLvl * dt;
            y += dashVelocity.y * speedLvl * dt;
          }

          // ScenePlay reads the flag after this update and switches scenes.
          if (currentHealth <= 0) gameOver = true;
        }

        public void draw() {
          // The sprite is half transparent while damage immunity lasts.
          if (collisionProtection) tint(255, 128);
          pushMatrix();
          translate(x, y);
          // atan2 measures from the +x axis, so a quarter turn is added before the sprite is drawn
          // centred on the player.
          rotate(angleToMouse + HALF_PI);
          image(player, 0 - player.width/2, 0 - player.height/2);
          popMatrix();
          noTint();
        }

        /**
         * W wins over S and A wins over D when both are held. The result is normalised so
         * diagonals are not faster, and the zero vector stays zero.
         */
        public PVector moveDirection() {
          float directionX = 0;
          float directionY = 0;

          if ( Keyboard.isDown(Keyboard.W)) {
            directionY = -1;
          } else directionY = (Keyboard.isDown(Keyboard.S)) ? 1 : 0; 

          if (Keyboard.isDown(Keyboard.A)) {
            directionX = -1;
          } else directionX = (Keyboard.isDown(Keyboard.D)) ? 1 : 0;

          return new PVector(directionX, directionY).normalize();
        }

        public void dash(float dashSpeed, PVector moveDirection) {
          // Copying keeps the caller's vector unchanged by mult. The result is kept in
          // acceleration and dashVelocity.
          PVector direction = moveDirection.copy(); 
          acceleration = direction.mult(dashSpeed);
          dashVelocity.x = acceleration.x;
          dashVelocity.y = acceleration.y;
        }

        public void resetVelocity(float speed) { //Resets the velocities of the player
          velocity.x = speed;
          velocity.y = speed;
        }
        public void calcAngleToMouse() {
          // The mouse position is in screen space, and adding the camera offset turns it into
          // world coordinates comparable with x and y.
          float dx = mouseX - x + scenePlay.camera.x;
          float dy = mouseY - y + scenePlay.camera.y;
          angleToMouse = atan2(dy, dx);
        }

        /**
         * Overrides the base version so velocity, which holds the walk speed here, is not zeroed
         * by a push. The edges are recomputed so later overlap checks in the same frame see the
         * new position.
         */
        public void applyFix(PVector fix) {
          x += fix.x;
          y += fix.y;
          calcEdges();
        }
      }
      /**
       * Shared base for world objects: a centre point, a box from setSize with cached edges, and a
       * radius for circle tests. Box checks read the cached edges, so calcEdges must run after an
       * object moves.
       */
      public class CollisionSystems extends GameObject {
        /**
         * Stays 0 unless a subclass sets it, which makes a radial test use only the other object's
         * radius.
         */
        public float radius;
        public float angle;
        public float angleToPlayer;
        public float angleToMouse;

        /**
         * These x, y, velocity and isDead hide the GameObject fields of the same names, so this
         * class and its subclasses read and write these copies.
         */
        float x;
        float y;

        float w;
        float h;

        PVector velocity = new PVector();
        boolean isDead = false; //Tracks death

        //Setup collisions

        protected float edgeL = 0;
        protected float edgeR = 0;
        protected float edgeT = 0;
        protected float edgeB = 0;
        protected float halfW =0;
        protected float halfH =0;

        public void update( ) {
          calcEdges();
        }

        /**
         * Compares the distance between centres with the sum of the radii, and equality counts as
         * touching. Centres 35 px apart with radii 30 and 10 collide, because 35 ≤ 40.
         */
        public boolean checkRadialCollision(CollisionSystems other) {
          float dx = other.x - x;
          float dy = other.y - y;
          float dis = sqrt(dx * dx + dy * dy);

          if (dis <= radius + other.radius) return true;
          return false;
        }
        public void findAngleToTarget(Player target) {
          float dx = target.x - x;
          float dy = target.y - y;

          angleToPlayer = atan2(dy, dx);
        }
        public void calcAngleToMouse() {
          float dx = mouseX - x; 
          float dy = mouseY - y;

          angleToMouse = atan2(dy, dx);
        }

        /**
         * The edges are derived from the centre and the half sizes that setSize stores.
         */
        public void calcEdges() { //Used to calculate hitbox edges from position
          edgeL = x - halfW;
          edgeR = x + halfW;
          edgeT = y - halfH;
          edgeB = y + halfH;
        }

        public void setSize( float w, float h) { //Used to set the size of hitboxes for collisions or anything else you would need a hitbox to check.
          this.w = w;
          this.h = h;
          halfW = w/2;
          halfH = h/2;
          calcEdges();
        }

        /**
         * An axis-aligned box test on the cached edges, where shared edges count as overlap. Both
         * objects' edges must be current.
         */
        public boolean checkOverlap(CollisionSystems other) { //Used to check collisions (overlap)
          if ( edgeR < other.edgeL ) return false;
          if ( edgeL > other.edgeR ) return false;
          if ( edgeB < other.edgeT ) return false;
          if ( edgeT > other.edgeB ) return false;
          return true;
        }
        /**
         * Finds the shortest one-axis push that separates this box from other. With this box's
         * edges at L=90 and R=110 and other's at L=105 and R=200, moveL = 105 − 110 = −5 and moveR
         * = 200 − 90 = 110, so x = −5. The same choice is made for y.
         */
        public PVector findOverlapFix(CollisionSystems other ) { //Used to find out where there needs to be a repositioning move.
          float moveL, moveR, moveU, moveD;
          float absMoveL, absMoveR, absMoveU, absMoveD;

          moveL = other.edgeL - edgeR; //From Left edge to Right edge.
          moveR = other.edgeR - edgeL; //From Right edge to Left edge.
          moveU = other.edgeT - edgeB; //From Top edge to Bottom edge.
          moveD = other.edgeB - edgeT; //From Bottom edge to Top edge.

          absMoveL = abs( moveL );
          absMoveR = abs( moveR );
          absMoveU = abs( moveU );
          absMoveD = abs( moveD );

          PVector result = new PVector(); //Create new vector to store result
          result.x = (absMoveL < absMoveR) ? moveL : moveR; // If absolute value of the moved left is less than absolute value of moved right assign x to moved left
          result.y = (absMoveU < absMoveD) ? moveU : moveD; // If absolute value of the moved up is less than absolute value of moved down assign y to moved up

          // Keeps only the smaller push, so the object slides out along one axis. On a tie x is
          // zeroed and y is kept.
          if ( abs(result.y) > abs(result.x)) {
            result.y = 0;
          } else result.x = 0;

          return result;
        }
        /**
         * Zeroing velocity on the pushed axis stops the object from moving straight back into the
         * obstacle.
         */
        public void applyFix(PVector fix) { //Used to apply potential fixes for overlaps. Most commonly with a wall or static asset.
          x += fix.x;
          this.y += fix.y;

          if (fix.x != 0) velocity.x = 0;
          if (fix.y != 0) velocity.y = 0;
          calcEdges();
        }
      }


      /**
       * Draws the HUD at the bottom of the screen in screen space: the health bar, the egg counter
       * and three buttons whose visibility follows ScenePlay's state.
       */
      class Hud extends GameObject {
        Hud() {
          barX = 50;
          barY = height - 100;

          // Get Egg and Rest are stacked at the bottom right, and Fire Blast is centred at x 640.
          getEgg = new Button(width - 125, height - 80, 100, 40, 0, 50, 100);
          rest = new Button(width - 125, height - 30, 100, 40, 20, 200, 20);
          explodePower = new Button(640, height - 30, 100, 40, 100, 0, 0);

          canGetEgg = false;
          canRest = false;

          hud = loadImage("GameObjects/Hud.png");
          egg = loadImage("GameObjects/Egg.png");
        }

        Button getEgg;
        Button rest;
        Button explodePower;
        boolean canGetEgg;
        boolean canRest;

        float mappedHealth;
        float barX;
        float barY;
        float barWidth = 300;
        float barHeight = 25;

        PImage hud;
        PImage egg;

        public void update() {
          // Maps 0..pHealth onto 0..300 px, so 60 of 120 HP gives a 150 px bar.
          if (scenePlay!=null)mappedHealth = map(scenePlay.player.currentHealth, 0, scenePlay.player.pHealth, 0, barWidth);


          // The text colour, label and size are reassigned every frame before each button
          // refreshes its hover colour.
          getEgg.setTextColor(255, 255, 255);
          rest.setTextColor(255, 255, 255);
          explodePower.setTextColor(255, 255, 255);

          getEgg.buttonText = "Get Egg?";
          getEgg.setTextSize(20);
          rest.buttonText = "Rest?";
          rest.setTextSize(20);
          explodePower.buttonText = "Fire Blast" ;
          explodePower.setTextSize(20);

          getEgg.update();
          rest.update();
          explodePower.update();
        }

        public void draw() {
          noStroke();
          image(hud, 0, height-125);

          fill(0xFFFFA686, 180);
          rect(45, height - 110, 435, 100); //Health Rect
          rect(width - 425, height - 110, 200, 100); //Eggs transfered Rect

          fill(0xFFFF0303);
          rect(barX, barY, mappedHealth, barHeight);

          noFill();
          stroke(0);
          strokeWeight(2);

          rect(barX, barY, barWidth, barHeight);
          text( scenePlay.player.currentHealth + " / " + scenePlay.player.pHealth + " HP.", 420, height - 90);


          // ScenePlay sets these flags only while the player stands on the recover nest.
          if ( canGetEgg) getEgg.draw();
          if ( canRest ) rest.draw();

          FireBlast explosion = scenePlay.explosion;
          // The HUD follows the blast's state: the button when ready, a prompt while armed, and
          // the remaining cooldown while recovering. Nothing is shown during the explosion.
          if (explosion.currentState == explosion.READY_STATE) explodePower.draw();
          else if (explosion.currentState == explosion.PREP_STATE) {
            textSize(40);
            fill(255);
            text("Right click to Use.", width/2, height - 50);
          } else if ( explosion.currentState == explosion.RECOVER_STATE) {
            fill(0xFFA09E9E);
            rect(590, height - 50, 100, 40);
            fill(255);
            // Prints the remaining cooldown as a float with its decimals.
            text(explosion.cooldownTimer, 640, height - 80);
            textSize(20);
            text("Recovering", 640, height - 30);
            noFill();
          }


          textFont(subTitle);
          fill(0);
          text("Eggs Moved", width - 325, height - 95);
          image(egg, width - 400 + egg.width/2, height - 80 + egg.height/2);
          text("X - " + score, width - 325, height - 50);
        }
      }

      /**
       * A static border box, where isTop picks the horizontal or the vertical image.
       */
      class Wall extends CollisionSystems {
        Wall(float X, float Y, float W, float H, boolean isTop) {
          x = X;
          y = Y;
          setSize(W, H);
          topBottom = isTop;

          // requestImage returns at once and loads in the background, so draw falls back to plain
          // rectangles until loading ends.
          topBottomWall = requestImage("Background/Wall_TB.png");
          leftRightWall = requestImage("Background/Wall_LR.png");
        }

        boolean topBottom;
        PImage topBottomWall;
        PImage leftRightWall;

        public void update() {
          super.update();
        }

        public void draw() {
          //Width 0 means the image is still loading, -1 means it failed to load
          if (topBottom) {
            // A brown box of the hitbox size stands in while the image loads, and a red one if
            // loading failed.
            if (topBottomWall.width == 0) {
              fill(0xFF834404);
              rect(x - halfW, y - halfH, halfW * 2, halfH * 2);
            } else if ( topBottomWall.width == -1) {
              fill(255, 0, 0);
              rect(x - halfW, y - halfH, halfW * 2, halfH * 2);
            } else image(topBottomWall, x - topBottomWall.width/2, y - topBottomWall.height/2);
          } else {
            if (leftRightWall.width == 0) {
              fill(0xFF834404);
              rect(x - halfW, y - halfH, halfW * 2, halfH * 2);
            } else if ( leftRightWall.width == -1) {
              fill(255, 0, 0);
              rect(x - halfW, y - halfH, halfW * 2, halfH * 2);
            } else image(leftRightWall, x - leftRightWall.width/2, y - leftRightWall.height/2);
          }
        }
      }







      /**
       * A fire bolt that flies in a straight line from the player and is removed by ScenePlay on a
       * hit or when its life ends.
       */
      class Bullet extends CollisionSystems {

        Bullet(float x, float y, float angle) {
          this.x = x;
          this.y = y;
          // 50 px/s on each axis, scaled by the cosine and sine of the angle, gives 50 px/s along
          // the heading, or about 1500 px over its 30 s life.
          velocity = new PVector(50, 50);
          fireBolt = loadImage("Player/Bullet.png");

          angleOfTravel = angle;
          // A 6×6 box, while the radius used for hits stays 0.
          setSize(6, 6);
        }
        float lifeTime = 30; //Depending on speed and travel distance, lifeTime may need to be increased or decreased.
        float angleOfTravel;
        PImage fireBolt;
        boolean isFired;

        public void update() {
          super.update();
          isFired = true;
          lifeTime -= dt;
          if (lifeTime <= 0) isDead = true;

          x += velocity.x * cos(angleOfTravel) * dt;
          y += velocity.y * sin(angleOfTravel) * dt;
        }

        public void draw() {
          pushMatrix();
          translate(x, y);
          rotate(angleOfTravel + HALF_PI);

          image(fireBolt, 0 - fireBolt.width/2, 0 - fireBolt.height/2);
          popMatrix();
        }
      }

      /**
       * A bat with three active states. STANDBY flies back to the spawn point, CHASE follows the
       * player at 300 px/s while within 300 px, and ATTACK holds until the post-hit wait begins.
       * ScenePlay marks a hit through hasAttacked, which starts a 3 s wait in STANDBY.
       */
      class EnemyBat extends Enemy {
        EnemyBat(float X, float Y) {
          startX = X;
          startY = Y;
          x = X; 
          y = Y;
          radius = 30;
          health = 10;
          canDamage = true;
          canPushPlayer = false;
          isBat = true;
          hasAttacked = false;
          level = 15;
          moveSpeed = 250;
          // Level 15 and radius 30 give 75 + 45 = 120, plus the growth value at the moment the bat
          // spawns.
          expAmount = (5 * level) + (level * radius / 10) + growth;

          for (int i = 0; i < imgs.length; i++) {
            // Ten frames, each resized to 60×60 to match the radius.
            imgs[i] = loadImage("Enemies/Bat/Bat000" + (i + 1) + ".png");
            imgs[i].resize(parseInt(radius * 2), parseInt(radius * 2));
          }
        }
        final int STANDBY_STATE = 1;
        final int CHASE_STATE = 2;
        final int ATTACK_STATE = 3;
        final int ATTACKP_STATE = 4;
        int currentState = STANDBY_STATE;

        PVector targetDestination = new PVector();

        boolean destinationReached = true;

        float moveAngle;
        float angleToOrigin;
        boolean isWaiting = false;
        float waitCooldown;
        float distanceToDestination = 0;
        float distanceToOrigin;

        float startX;
        float startY;

        PImage[] imgs = new PImage[10];
        int counter = 0;
        int index = 0;

        public void update() {
          if (health <= 0) {
            if (bats.isPlaying()) bats.pause();
            isDead = true;
            // (int) random(2, 5) gives 2, 3 or 4 points, each worth ceil(expAmount / count). For
            // 120 split three ways, each point is worth 40.
            int numExp = (int) random(2, 5); 
            float chunkExp = ceil(expAmount / numExp); // Calculate chunk size 

            for (int i = 0; i < numExp; i++) {
              ExpPoint e = new ExpPoint(x, y, chunkExp); 
              scenePlay.expPoints.add(e); // Add a new point with the calculated value
            }
          }
          // While waiting, the bat is forced back to STANDBY every frame and the cooldown runs
          // down. Once it drops below 0, the wait ends and hasAttacked clears so the bat can
          // attack again.
          if (isWaiting) {
            waitCooldown -= dt;
            currentState = STANDBY_STATE;
          }
          if (waitCooldown < 0) {
            isWaiting = false;
            hasAttacked = false;
            waitCooldown = 0;
          }

          // Starts the 3 s wait once, on the first update after ScenePlay records a hit.
          if (hasAttacked && !isWaiting) setWaitSeconds(3);

          switch(currentState) {
          case STANDBY_STATE:
            setMoveSpeed(250); 
            findDistanceToOrigin();  //Used to check the distance between the bat and it's origin
            findAngleToOrigin(); //Used to set the direction for movement to it's origin


            moveToOrigin();

            findDistanceToPlayer(scenePlay.player);
            // While away from the spawn point, the wing animation advances every 5 frames through
            // index 0–8. Back within one radius of the spawn point, it rests on the first image.
            if (distanceToOrigin > radius) {
              counter++;
              if (counter >= 5) {
                index++;
                if (index >= 9) {
                  index = 0;
                }
                counter = 0;
              }
            } else index = 0;

            if (distanceToOrigin <= 5 && bats.isPlaying()) bats.pause();

            // A player within 300 px starts a chase unless the bat is waiting.
            if (distanceToPlayer < 300 && !isWaiting) currentState = CHASE_STATE;

            break;
          case CHASE_STATE:
            if ( !bats.isPlaying()) bats.play();

            setMoveSpeed(300);
            moveToTarget(scenePlay.player);

            findDistanceToPlayer(scenePlay.player);
            // The chase ends at 300 px or more, the same distance that starts it.
            if ( distanceToPlayer >= 300) currentState = STANDBY_STATE;

            // A player within the bat's 30 px radius moves it to ATTACK unless it has already
            // attacked. It stays in ATTACK until a wait begins.
            if (!hasAttacked && distanceToPlayer <= radius) currentState = ATTACK_STATE;
            // While chasing, the animation advances every 2 frames instead of every 5.
            counter++;
            if (counter >= 2) {
              index++;
              if (index >= 9) {
                index = 0;
              }
              counter = 0;
            }
            break;
          case ATTACK_STATE:
            if (isWaiting) {
              currentState = STANDBY_STATE;
            }
            break;
          }
          // While ScenePlay's batStuckTimer is 0 or more, every bat resets its wait to 3 s each
          // frame. A hit that sets the timer to 3 therefore keeps bats in STANDBY for those 3 s
          // plus the final 3 s wait, about 6 s in all.
          if ( scenePlay.batStuckTimer >= 0) {
            setWaitSeconds(3);
            currentState = STANDBY_STATE;
          }
        }


        public void draw() {
          // All frames share one size after the resize, so the first image's size centres
          // whichever frame is drawn.
          image(imgs[index], x - imgs[0].width/2, y - imgs[0].height/2);
          fill(0, 0, 255);
        }

        public void setMoveSpeed(float moveSpeed) {
          this.moveSpeed = moveSpeed;
        }

        /**
         * This class's findAngleToTarget writes moveAngle, not angleToPlayer, and the step uses
         * that angle.
         */
        public void moveToTarget(Player target) {
          findAngleToTarget(target);

          x += moveSpeed * cos(moveAngle) * dt;
          y += moveSpeed * sin(moveAngle) * dt;
        }


        public void setWaitSeconds(float seconds) {
          waitCooldown = seconds;
          isWaiting = true;
        }

        public void findAngleToTarget(Player target) {  //Used to find out where the player is relative to the object.
          float dx = target.x - x; 
          float dy = target.y - y;

          moveAngle = atan2(dy, dx);
        }

        public void findDistanceToOrigin() {
          float dx = startX - x; 
          float dy = startY - y;
          distanceToOrigin = sqrt(dx * dx + dy * dy);
        }

        public void findAngleToOrigin() {
          float dx = startX - x; 
          float dy = startY - y;
          angleToOrigin = atan2(dy, dx);
        }

        public void moveToOrigin() {
          findAngleToOrigin();
          // Stops within 5 px of the spawn point. At 250 px/s and 60 frames per second a step is
          // about 4.2 px, which is under that distance.
          if (distanceToOrigin >= 5) {
            x += moveSpeed * cos(angleToOrigin) * dt;
            y += moveSpeed * sin(angleToOrigin) * dt;
          }
        }
      }


      /**
       * A nest that blocks the player, spawns a bug every 3 s while the player is within 300 px,
       * and drops experience when destroyed.
       */
      class Circle extends Enemy {

        Circle() {
          // Placed within the first 1280×720 of the world, its upper-left quarter.
          x = random(width);
          y = random(height);

          radius = random(25, 75);
          // The radius is 25–75, and the box and sprite both match the diameter.
          diameter = radius * 2;
          setSize(diameter, diameter);
          canDamage = false;
          canPushPlayer = true;

          health = 20;
          level = 10;
          // Works out to 50 plus the diameter plus growth, so a 100 px nest is worth 150 + growth.
          expAmount = (5 * level) + (level * diameter / 10) + growth;

          for (int i = 0; i < imgs.length; i++) {
            imgs[i] = loadImage("Enemies/Nest/Nest00" + (i + 1) + ".png");
            imgs[i].resize(parseInt(halfW * 2), parseInt(halfH * 2));
          }
        }

        float diameter;
        float bugSpawner = 3;

        PImage[] imgs = new PImage[9];
        int counter = 0;
        int index = 0;

        public void update() {
          super.update();

          findDistanceToPlayer(scenePlay.player);
          // The timer runs only while the player is near, so walking away holds it where it is.
          if (distanceToPlayer <= 300) bugSpawner -= dt;
          if (bugSpawner <= 0) {
            EnemyBug bu = new EnemyBug(x, y);
            scenePlay.enemies.add(bu); 
            bugSpawner = 3;
          }

          // The drop split matches the bat's, and ScenePlay removes the nest once isDead is set.
          if (health <= 0) {
            hives.play();
            isDead = true;
            int numExp = (int) random(2, 5); 
            float chunkExp = ceil(expAmount / numExp); // Calculate chunk size 

            for (int i = 0; i < numExp; i++) {
              ExpPoint e = new ExpPoint(x, y, chunkExp); 
              scenePlay.expPoints.add(e); // Add a new point with the calculated value
            }
          }
          // The animation advances every 5 frames through index 0–7.
          counter++;
          if (counter >= 5) {
            index++;
            if (index >= 8) {
              index = 0;
            }
            counter = 0;
          }
        }

        public void draw() {
          image(imgs[index], x - imgs[0].width/2, y - imgs[0].height/2);
        }

        public void findDistanceToPlayer(Player target) {
          float dx = target.x - x;
          float dy = target.y - y;
          distanceToPlayer = sqrt(dx * dx + dy * dy);
        }
      }


      /**
       * The player's area attack, a four-state cycle. A HUD click moves READY to PREP, which
       * tracks the cursor in world coordinates. A right click moves to EXPLODE, which grows the
       * radius from 10 to 150 at 100 px/s over 1.4 s. RECOVER then counts a 10 s timer down at
       * intellegence per second before returning to READY.
       */
      class FireBlast extends CollisionSystems {
        FireBlast() {
          radius = 10;
          blastRadius = radius;
          currentState = READY_STATE;
          areaOfEffect = 150;
          for (int i = 0; i < imgs.length; i++) {
            imgs[i] = loadImage("Player/FireBlast/FireBlast00" + (i + 1) + ".png");
          }
        }
        float blastRadius;
        float areaOfEffect;
        float cooldownTimer;
        float trackX;
        float trackY;

        float alpha;

        int currentState;
        final int READY_STATE = 1;
        final int PREP_STATE = 2;
        final int EXPLODE_STATE = 3;
        final int RECOVER_STATE = 4;

        PImage[] imgs = new PImage[5];
        int counter = 0;
        int index = 0;

        public void update() {
          // The current frame rate modulo 100, used as the stroke alpha of the targeting ring.
          alpha = frameRate%100;


          switch(currentState) {

          case READY_STATE:
            // Resetting to 10 each time the blast is ready makes the next explosion grow from the
            // small size.
            radius = 10;
            blastRadius = radius;
            break;
          case PREP_STATE:
            trackMouseCursor();
            // The right click is only checked while armed, so it does nothing in the other states.
            if (Mouse.onDown(RIGHT)) currentState  = EXPLODE_STATE;
            break;
          case EXPLODE_STATE:
            if (fireBlast.isPlaying()) fireBlast.pause();
            if (!fireBlast.isPlaying()) fireBlast.play();
            // trackX and trackY stop updating after PREP, so the blast stays where the cursor was
            // when the right click landed.
            x = trackX;
            y = trackY;
            expandExplodeRadius();
            break;
          case RECOVER_STATE:
            // With intellegence 1 recovery takes 10 s, with 5 it takes 2 s, and with 10 it takes 1
            // s.
            cooldownTimer -= intellegence * dt; 
            if (cooldownTimer <= 0) currentState = READY_STATE;
            break;
          }
          for (int i = 0; i < imgs.length; i++) {
            // Frames are resized to the current diameter so the drawn blast matches the radius
            // used for hits.
            imgs[index].resize(parseInt(radius * 2), parseInt(radius * 2));
          }
          // The animation advances every 2 frames through index 0–3.
          counter++;
          if (counter >= 2) {
            index++;
            if (index >= 4) {
              index = 0;
            }
            counter = 0;
          }
        }

        public void draw() {
          switch(currentState) {
          case READY_STATE:
            //Do not draw
            break;
          case PREP_STATE:
            fill(0xFFFF4612);
            noStroke();
            // Two crossed bars mark the aim point, and the ring shows the full 150 px reach as a
            // 300 px circle.
            rect(trackX -radius, trackY - radius / 2, radius * 2, radius);
            rect(trackX - radius / 2, trackY - radius, radius, radius * 2);
            noFill();

            strokeWeight(5);
            stroke(0xFFFF4612, alpha);
            ellipse(trackX, trackY, areaOfEffect * 2, areaOfEffect * 2);
            noStroke();
            break;
          case EXPLODE_STATE:
            image(imgs[index], x - imgs[0].width/2, y - imgs[0].height/2);
            break;
          case RECOVER_STATE:
            //You should not be able to do anything with an active cooldown, so don't draw anything
            break;
          }
        }
        public void trackMouseCursor() {
          // Adds the camera offset so the aim point is in world coordinates, matching the
          // translated world drawing.
          trackX = mouseX + scenePlay.camera.x;
          trackY = mouseY + scenePlay.camera.y;
        }
        public void expandExplodeRadius() {
          blastRadius += 100 * dt;
          radius = blastRadius;
          // Clamps at the area of effect, starts the 10 s cooldown and leaves EXPLODE, so damage
          // stops.
          if (blastRadius >= areaOfEffect) {
            blastRadius = areaOfEffect;
            cooldownTimer = 10;
            currentState = RECOVER_STATE;
          }
        }
      }

      /**
       * Holds the round's spawn targets, which ScenePlay rewrites on every reset, and the two
       * nests: recover at (X1, Y1) and advance at (x2, y2).
       */
      class GameLevel extends CollisionSystems {
        GameLevel(float X1, float Y1, float x2, float y2, int P, int N, int B) {
          x = X1;
          y = Y1; 
          X2 = x2;
          Y2 = y2;
          pillarNumbers = P;
          nests = N;
          bats = B;
          // Both nests are 100×100 boxes, and ScenePlay tests the player against them with
          // checkOverlap.
          recoverSpot = new LevelTrigger(x, y, 100, 100, true);
          advanceSpot = new LevelTrigger(X2, Y2, 100, 100, false);
        }
        RandomizeBox levelGenArea;

        LevelTrigger recoverSpot;
        LevelTrigger advanceSpot;

        float X2;
        float Y2;

        int pillarNumbers;
        int nests;
        int bats;

        boolean restState;
        boolean finishedLevel;
        boolean startedLevel;

        public void update() {
          recoverSpot.update();
          advanceSpot.update();

          // Recomputes this object's own edges. Its size is never set, so they collapse onto its
          // point.
          super.update();
        }
        public void draw() {
          recoverSpot.draw();
          advanceSpot.draw();
        }
      }

      class RandomizeBox extends CollisionSystems {
        RandomizeBox(float X, float Y, float W, float H) {
          x = X;
          y = Y;
          setSize(W, H);
        }


        public void update() {
        }
        public void draw() {
          noFill();
          strokeWeight(3);
          // Outlines the box from its centre and half sizes.
          rect(x - halfW, y - halfH, halfW * 2, halfH * 2);
        }
      }
      class LevelTrigger extends CollisionSystems {
        LevelTrigger(float X, float Y, float W, float H, boolean recover) {
          x = X;
          y = Y;
          setSize(W, H);
          recoverSpot = recover;
          recoverNest = loadImage("GameObjects/RecoverNest.png");
          goalNest = loadImage("GameObjects/DeliverNest.png");
        }       

        boolean recoverSpot;
        boolean advanceSpot;
        boolean hasSpawnEgg;

        PImage recoverNest;
        PImage goalNest;

        public void update() {
          // A non-recover trigger marks itself as the advance nest on its first update, and from
          // then on its goal image is drawn.
          if (!recoverSpot) advanceSpot = true;
          if (recoverSpot && !hasSpawnEgg) hasSpawnEgg = true;
        }
        public void draw() {
          // A trigger draws the recover image or the goal image depending on its flags.
          if (recoverSpot) image(recoverNest, x - recoverNest.width/2, y - recoverNest.height/2);
          if (advanceSpot) image(goalNest, x - goalNest.width/2, y - goalNest.height/2);
        }
      }
      class Egg extends CollisionSystems {
        Egg(float X, float Y) {
          startX = X;
          startY = Y;

          x = startX;
          y = startY;

          radius = 20;
          moveSpeed = 230;

          egg = loadImage("GameObjects/Egg.png");
          // Resized to 30×40 from the radius of 20.
          egg.resize(parseInt(radius + 10), parseInt(radius * 2));
        }

        float moveAngle;
        float distanceToPlayer;
        boolean isBroken;
        float startX;
        float startY;
        boolean followPlayer;

        PImage egg;

        public void update() {
          findAngleToTarget(scenePlay.player);
          findDistanceToPlayer(scenePlay.player);

          // A deposit sets isBroken, and the next update returns the egg to the recover nest and
          // stops it following until Get Egg is clicked again.
          if (isBroken) {
            x = startX;
            y = startY;
            followPlayer = false;
            isBroken = false;
          }

          // Follows only between 60 and 170 px from the player centre. It stops short of the
          // player, and if a dash puts the player beyond 170 px it stays behind until the player
          // comes back within range.
          if ( followPlayer && distanceToPlayer <= radius + 150 && distanceToPlayer >= radius + 40) {
            x += moveSpeed * cos(angleToPlayer) * dt;
            y += moveSpeed * sin(angleToPlayer) * dt;
          }
        }

        public void draw() {
          image(egg, x - egg.width/2, y - egg.height/2);
        }
        public void findAngleToTarget(Player target) {  //Used to find out where the player is relative to the object.
          float dx = target.x - x; 
          float dy = target.y - y;

          angleToPlayer = atan2(dy, dx);
        }
        public void findDistanceToPlayer(Player target) {
          float dx = target.x - x;
          float dy = target.y - y;
          distanceToPlayer = sqrt(dx * dx + dy * dy);
        }
      }
      /**
       * Common fields for every hostile and obstacle. ScenePlay reads health, canPushPlayer,
       * isBat, isBug and hasAttacked to decide damage, pushes and sounds, while the base update
       * and draw do almost nothing.
       */
      class Enemy extends CollisionSystems {
        int health;
        boolean canDamage;
        boolean canPushPlayer;
        boolean isBat;
        boolean isBug;
        boolean hasAttacked;

        float tint;
        float expAmount;
        int level;

        float distanceToPlayer;

        public void update() {
          tint = frameRate%10;
        }
        public void draw(  ) {
        }
        /**
         * Straight-line distance between centres, for example 500 px for offsets of 300 and 400.
         */
        public void findDistanceToPlayer(Player target) {
          float dx = target.x - x;
          float dy = target.y - y;
          //Find distance and store in distanceToPlayer variable.
          distanceToPlayer = sqrt(dx * dx + dy * dy);
          //Algorithim for finding the distance of two points on a cartesian grid
        }
      }
      /**
       * A bug spawned by a nest that flies straight at the player at 150 px/s. ScenePlay kills it
       * on any bullet hit or on contact.
       */
      class EnemyBug extends Enemy {

        EnemyBug(float X, float Y) {
          x = X;
          y = Y;
          isBug = true;
          health = 3;
          radius = 10;
          moveSpeed = 150;

          for (int i = 0; i < imgs.length; i++) {
            imgs[i] = loadImage("Enemies/Bug/Bug00" + (i + 1) + ".png");
            imgs[i].resize(parseInt(radius * 2), parseInt(radius * 2));
          }
        }

        float buzzTimer;
        boolean setToBuzzing;

        PImage[] imgs = new PImage[7];
        int counter = 0;
        int index = 0;

        public void update() {
          if (health <= 0) {
            isDead = true;
          }

          // Moves every frame whatever the distance, so a bug never stops chasing.
          moveToTarget(scenePlay.player);

          counter++;
          // With a threshold of 1 the frame advances every update, cycling index 0–5.
          if (counter >= 1) {
            index++;
            if (index >= 6) {
              index = 0;
            }
            counter = 0;
          }
        }

        public void draw() {
          pushMatrix(); 
          translate(x, y);
          // Rotates the sprite to face the player using the angle stored by the last move.
          rotate(angleToPlayer - HALF_PI); 
          image(imgs[index], 0 - imgs[0].width/2, 0 - imgs[0].height/2);
          popMatrix();
        }
        public void moveToTarget(Player target) {
          // The inherited findAngleToTarget writes angleToPlayer, which both the move and draw
          // use.
          findAngleToTarget(target);
          x += moveSpeed * cos(angleToPlayer) * dt;
          y += moveSpeed * sin(angleToPlayer) * dt;
        }
      }


      /**
       * An experience pickup that bursts out from a destroyed enemy, slows down, and disappears
       * after 5 s unless the player collects it.
       */
      class ExpPoint extends CollisionSystems {
        ExpPoint(float x, float y, float amount) {
          this.x = x;
          this.y = y;
          expAmount = amount;

          //Bigger amounts make bigger points, capped at 25
          float size = map(expAmount, 0, 100, 6, 25);
          // map keeps extrapolating past 100, hence the cap. An amount of 50 gives 15.5 px,
          // launched at 15.5 × 15 ≈ 232 px/s.
          if (size > 25) size = 25;
          setSize(size, size);

          // The rotation only affects drawing, while directionAngle sets the travel heading.
          rotateAngle = random(radians(360));
          directionAngle = random(radians(360));
          velocity.x = size * 15;
          velocity.y = size * 15;
        }

        float expAmount;
        float lifeTime = 5;
        float rotateAngle;
        float directionAngle;

        public void update() {
          lifeTime -= dt;
          if (lifeTime <= 0) isDead = true;

          x += velocity.x * cos(directionAngle) * dt;
          y += velocity.y * sin(directionAngle) * dt;

          //Slows the point down every frame
          velocity.x *= 0.95f;
          // Both axes shrink by 0.95 per frame without using dt, so after 60 frames the speed is
          // about 4.6% of the start (0.95^60 ≈ 0.046).
          velocity.y *= 0.95f;
        }

        public void draw() {
          pushMatrix();
          translate(x, y);
          rotate(rotateAngle);
          fill(0xFF7900D1);
          strokeWeight(3);
          stroke(0xFFD000D1);
          rect(0 - halfW, 0 - halfH, halfW * 2, halfH * 2);
          popMatrix();
        }
      }


      /**
       * Turns collected experience into bar progress. The pool drains into currentExperience at
       * growSpeed per second, and reaching maxExperience raises the level, sets the upgrade flag
       * for ScenePlay and restarts the bar.
       */
      class ExperienceSystem {
        int level = 1;
        float currentExperience;
        float maxExperience;
        boolean giveUpgradePoints;

        float expPool;
        float growSpeed = 5;
        String expString;

        float barX;
        float barY;
        float barWidth = 300;
        float barHeight = 25;

        float expMapped;

        ExperienceSystem() {
          // Starts at level 1 with a threshold of 60.2.
          resetSystem();
          updateString();
          barX = 50;
          barY = height - 50;
        }

        public void update() {
          updateExpPool();

          // Scales the current experience onto the 300 px bar.
          expMapped = map(currentExperience, 0, maxExperience, 0, barWidth);


          // ceil on the current value and int on the threshold compare whole numbers. At level 1
          // the threshold is 60.2 and is cut to 60, so 59.2 rounds up to 60 and levels up.
          if (ceil(currentExperience) >= (int)maxExperience) {
            levelUp();
          }
        }

        public void updateString() {
          expString = ceil(currentExperience) + " / " + (int) maxExperience;
        }

        public void updateExpPool() {
          // Each frame moves expPool × dt × 5 from the pool to the bar. With 100 pooled at dt
          // 0.0167 about 8.3 moves and the pool shrinks by the same amount, so big pickups fill
          // fast and then taper off.
          currentExperience += expPool * dt * growSpeed;
          expPool -= expPool * dt * growSpeed;
          if (expPool <= 0) expPool = 0;
        }

        public void draw() {
          textSize(18);
          textAlign(CENTER, CENTER);

          updateString();

          fill(75, 100);
          rect(barX, barY, barWidth, barHeight);
          noStroke();
          fill(255, 200, 0);
          rect(barX, barY, expMapped, barHeight); 

          stroke(0);
          noFill();
          rect(barX, barY, barWidth, barHeight);

          fill(0);
          text(expString, 400, height - 35);
          text("EXP", 450, height - 35);
        }

        public float log10(float x) {
          // Base-10 logarithm as a ratio of natural logarithms.
          return log(x)/log(10);
        }

        public void resetSystem() {
          level = 1;
          // The threshold is (level + 1) × log10(level + 1) × 100, so level 1 needs 60.2, level 2
          // 143.1 and level 3 240.8.
          maxExperience = (level + 1) * log10(level + 1) * 100;
          currentExperience = 0;
        }
        public void levelUp() {
          level++;
          giveUpgradePoints = true;
          maxExperience = (level + 1) * log10(level + 1) * 100;
          // Restarts the bar at 0, dropping any experience past the threshold, while what is left
          // in expPool still flows in afterwards.
          currentExperience = 0;
        }
      }

      /**
       * The level-up panel: five "+" buttons, one per stat, and a Done button. ScenePlay handles
       * their clicks and the spending of points.
       */
      class LevelUp {
        Button strengthButton;
        Button intButton;
        Button healthButton;
        Button growthButton;
        Button speedButton;
        Button levelMenuDismissButton;

        float x;
        float y;

        boolean levelUpMenuShow;
        /**
         * Points earned from level-ups and not yet spent.
         */
        int levelUpgradePoints = 0;
        /**
         * Counters for the menu text only. The stats themselves live in the outer fields.
         */
        int speedLvlRep = 0;
        int intellegenceRep = 0;

        PImage menu;

        LevelUp() {
          x = width/2;
          y = height/2;

          menu = loadImage("GameObjects/LevelUpMenu.png");

          // The stat buttons are stacked 50 px apart, 125 px right of the screen centre, matching
          // the label rows drawn in draw.
          strengthButton = new Button(x + 125, y - 100, 35, 35, 128, 128, 0);
          strengthButton.setTextColor(0, 200, 0);
          strengthButton.buttonText = "+";
          strengthButton.setTextSize(20);

          intButton = new Button(x + 125, y - 50, 35, 35, 128, 128, 0);
          intButton.setTextColor(0, 200, 0);
          intButton.buttonText = "+";
          intButton.setTextSize(20);

          healthButton = new Button(x + 125, y, 35, 35, 128, 128, 0);
          healthButton.setTextColor(0, 200, 0);
          healthButton.buttonText = "+";
          healthButton.setTextSize(20);

          growthButton = new Button(x + 125, y + 50, 35, 35, 128, 128, 0);
          growthButton.setTextColor(0, 200, 0);
          growthButton.buttonText = "+";
          growthButton.setTextSize(20);

          speedButton = new Button(x + 125, y + 100, 35, 35, 128, 128, 0);
          speedButton.setTextColor(0, 200, 0);
          speedButton.buttonText = "+";
          speedButton.setTextSize(20);

          levelMenuDismissButton = new Button(x, y + 150, 100, 35, 128, 128, 0);
          levelMenuDismissButton.setTextColor(255, 255, 0);
          levelMenuDismissButton.buttonText = "Done";
          levelMenuDismissButton.setTextSize(20);
        }

        public void update() {
          // These clamps run every frame and hold each stat at its cap.
          if (strength >= 10) {
            strength = 10;
          }

          if (intellegence >= 10) {
            intellegence = 10;
          }

          if (health >= 10) {
            health = 10;
          }

          if (growth >= 10) {
            growth = 10;
          }

          if (speedLvlRep >= 10) {
            speedLvlRep = 10;
          }
        }

        public void draw() {
          image(menu, x - 180, y - 300);

          textSize(25);

          fill(0);
          textAlign(CENTER, CENTER);
          // The heading lines sit at fixed heights of 100 and 125 rather than relative to y.
          text("Level UP!", x, 100);
          text("skill points Remaining - " + levelUpgradePoints, x, 125);

          fill(0);
          textAlign(LEFT, LEFT);
          text("Strength - " + strength, x - 100, y - 95);
          text("Intellegence - " + intellegenceRep, x - 100, y - 45);
          text("Health - " + health, x - 100, y + 5);
          text("Growth - " + growth, x - 100, y + 55);
          text("speed - " + speedLvlRep, x - 100, y + 105);
          textSize(45);
          textAlign(CENTER, CENTER);

          strengthButton.draw();
          intButton.draw();
          healthButton.draw();
          growthButton.draw();
          speedButton.draw();
          levelMenuDismissButton.draw();
        }
      }


      /**
       * A rectangular obstacle that pushes the player out. ScenePlay never gives it damage, and
       * its radius stays 0.
       */
      class Pillars extends Enemy {
        Pillars(float X, float Y, float W, float H) {
          x = X;
          y = Y;
          setSize(W, H);
          canDamage = false;
          canPushPlayer = true;

          pillar = loadImage("Background/Pillar.png");
          // The sprite is resized to the box size given at construction.
          pillar.resize(parseInt(halfW * 2), parseInt(halfH * 2));
        }
        PImage pillar;


        public void update() {
          super.update();
        }
        public void draw() {
          image(pillar, x - pillar.width/2, y - pillar.height/2);
        }
      }

      /**
       * A decorative rock drawn at a random spot and angle. It never updates and never collides.
       */
      class GroundFlavor {
        GroundFlavor(float x, float y) {
          this.x = x;
          this.y = y;
          img = loadImage("Background/Ground_Graphic.png");

          // A random angle from 0 to 360 degrees, converted to radians for rotate.
          rotateAngle = radians(random(360));
        }
        PImage img;
        float x;
        float y;

        float rotateAngle;


        public void update() {
        }
        public void draw() {
          pushMatrix();
          translate(x, y);
          rotate(rotateAngle);
          image(img, 0 - img.width/2, 0- img.height/2);
          popMatrix();
        }
      }

      /**
       * Follows the player with easing: each frame the view's top-left moves 5% of the way toward
       * the position that centres the player.
       */
      class Camera {
        Camera(Player p) {
          target = p;

          tx = target.x - width/2;
          ty = target.y - height/2;

          x = tx;
          y = ty;
        }
        float x;
        float y;
        Player target;

        float tx;
        float ty;

        public void update()
        {
          //Used to track the movement of the player.
          tx = target.x - width/2;
          ty = target.y - height/2;
          float dx = tx - x;
          float dy = ty - y;

          // A 100 px gap becomes 95 after one frame. The step is per frame, not scaled by dt.
          x += dx * 0.05f;
          y += dy * 0.05f;
        }
      }
      /**
       * A minimal base with a position and velocity. update(dt) moves by velocity × dt. Button
       * calls it with the outer dt, while CollisionSystems subclasses use their own update() with
       * no argument.
       */
      public class GameObject {
        protected PVector velocity = new PVector();
        public float x;
        public float y;
        public boolean isDead;
        public float moveSpeed;
        public boolean paused = false;


        public void update(float dt) {

          // The parameter dt hides the outer dt field here.
          x += velocity.x * dt;
          y += velocity.y * dt;
        }
      }
      /**
       * A screen-space rectangle centred on x and y, with a base colour and a hover colour. update
       * picks the colour, checkMouseOverlap hit-tests the raw mouse position, and callers check
       * Mouse.onDown themselves.
       */
      public class Button extends GameObject {

        public String buttonText;

        int r;
        int g;
        int b;

        int rHold;
        int gHold;
        int bHold;

        int rOverlap;
        int gOverlap;
        int bOverlap;

        int rText;
        int gText;
        int bText;

        boolean changeColor;
        int textSize = 20;


        /**
         * Button extends GameObject, not CollisionSystems, so it keeps its own edge fields.
         */
        protected float edgeL = 0;
        protected float edgeR = 0;
        protected float edgeT = 0;
        protected float edgeB = 0;
        protected float halfW =0;
        protected float halfH =0;


        Button(float X, float Y, int W, int H, int R, int G, int B) {
          // setSize already computes the edges, but x and y are still 0 at that point.
          setSize(W, H);
          x = X;
          y = Y;
          rHold = R;
          gHold = G;
          bHold = B;

          // Recomputes the edges now that the real centre is set.
          calcEdges();
        }

        public void update() {
          // The hover colour stays black until setButtonOverlapColor is called.
          if ( checkMouseOverlap()) {
            changeColor = true;
          } else changeColor = false;

          if (changeColor) {
            r = rOverlap;
            g = gOverlap;
            b = bOverlap;
          } else {
            r = rHold;
            g = gHold;
            b = bHold;
          }
          super.update(dt); 
        }

        public void draw() {
          stroke(0);
          strokeWeight(2);

          fill(r, g, b);
          rect(x - halfW, y - halfH, halfW * 2, halfH * 2);

          fill(rText, gText, bText);

          // The font is set on every draw, so button text always uses buttonBig whatever was set
          // before.
          textFont(buttonBig);
          textSize(textSize);
          text(buttonText, x, y);
        }

        /**
         * The edges are inclusive and compared with screen coordinates, which matches buttons
         * drawn after popMatrix.
         */
        public boolean checkMouseOverlap() {

          if ( mouseX > edgeR ) return false;
          if ( mouseX < edgeL ) return false;
          if ( mouseY > edgeB ) return false;
          if ( mouseY < edgeT ) return false;

          return true;
        }
        public void setTextColor(int RText, int GText, int BText) {
          rText = RText;
          gText = GText;
          bText = BText;
        }
        public void setButtonOverlapColor(int ROverlap, int GOverlap, int BOverlap) {
          rOverlap = ROverlap;
          gOverlap = GOverlap;
          bOverlap = BOverlap;
        }

        public void calcEdges() {
          edgeL = x - halfW;
          edgeR = x + halfW;
          edgeT = y - halfH;
          edgeB = y + halfH;
        }
        public void setTextSize(int size) {
          textSize = size;
        }
        public void setSize( float w, float h) {
          halfW = w/2;
          halfH = h/2;
          calcEdges();
        }
      }
      /**
       * A static key table. keys holds the current state from key events and pKeys the state at
       * the end of the previous draw. isDown reads the current state, and onDown detects the frame
       * of the press.
       */
      public static class Keyboard {
        /**
         * Indexed by keyCode; letter codes are the upper-case characters, so 'W' is 87. Key codes
         * fit in 16 bits.
         */
        private static boolean[] keys = new boolean[65536];
        /**
         * Copied from keys at the end of each draw.
         */
        private static boolean[] pKeys = new boolean[65536];

        public static final int ENTER = PApplet.ENTER;
        public static final int LEFT = PApplet.LEFT;
        public static final int RIGHT = PApplet.RIGHT;
        /**
         * 32 is the space character's key code.
         */
        public static final int SPACE = 32; 
        public static final int UP = PApplet.UP;
        public static final int P = 'P';
        public static final int Q = 'Q';

        public static final int S = 'S';
        public static final int W = 'W';
        public static final int A = 'A';
        public static final int D = 'D';
        public static final int DOWN = PApplet.DOWN;
        public static final int L = 'L';


        public static void update() {
          // Copies every slot each frame so every key's previous state is current.
          for (int i = 0; i < keys.length; i++) {
            pKeys[i] = keys[i];
          }
        }

        private static void handleKey(int code, boolean isDown) {
          keys[code] = isDown;
        }

        public static boolean isDown(int code) { 
          return keys[code];
        }

        /**
         * True only in the draw after the key went down. If it was pressed between frames 9 and
         * 10, keys is true and pKeys false during frame 10. After the copy at the end of frame 10
         * both are true.
         */
        public static boolean onDown(int code) {
          if (keys[code] && !pKeys[code]) return true;

          return false;
        }

        public static void handleKeyDown(int code) { handleKey(code, true); }

        public static void handleKeyUp(int code) { handleKey(code, false); }
      }
      /**
       * Uses the same scheme for mouse buttons, indexed by Processing's LEFT, RIGHT and CENTER
       * codes.
       */
      public static class Mouse {
        /**
         * 40 slots cover Processing's LEFT, CENTER and RIGHT mouse button codes.
         */
        private static boolean[] keys = new boolean[40];
        private static boolean[] pKeys = new boolean[40];

        public static final int LEFT = PApplet.LEFT;
        public static final int RIGHT = PApplet.RIGHT;
        public static final int CENTER = PApplet.CENTER;


        public static void update() {
          for (int i = 0; i < keys.length; i++) {
            pKeys[i] = keys[i];
          }
        }

        private static void handleKey(int code, boolean isDown) {
          keys[code] = isDown;
        }

        public static boolean isDown(int code) { 
          return keys[code];
        }

        public static boolean onDown(int code) {
          if (keys[code] && !pKeys[code]) return true;

          return false;
        }

        public static void handleKeyDown(int code) { handleKey(code, true); }

        public static void handleKeyUp(int code) { handleKey(code, false); }
      }


      public static void main(String[] passedArgs) {
        String[] appletArgs = new String[] { "Wyrmling" };
        if (passedArgs != null) {
          // Starts the sketch by class name and appends any command-line arguments.
          PApplet.main(concat(appletArgs, passedArgs));
        } else {
          PApplet.main(appletArgs);
        }
      }
    }
