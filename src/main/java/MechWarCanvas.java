/*
 * Runs a branching text story on a canvas from a thread of its own. The constructor starts that
 * thread. Its run builds a StoryGame, fills it with numbered pages and starts it, then loops
 * forever asking for a repaint about once every 66 ms. Each repaint ends in paint, which hands a
 * Graphics to the game's draw. Key presses become previous, next and select calls on the same
 * game. The display, back buffer and game sit in static fields, so every instance of this class
 * shares them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts both as the screen shown to the user and as the body of the game thread it starts.
 */
class MechWarCanvas extends Canvas implements Runnable {
  /**
   * Set from the constructor's argument; being static, each new canvas replaces the value an
   * earlier one stored.
   */
  private static Display display;
  /**
   * While this is null, paint draws straight onto the Graphics it is given; when it holds an
   * image, the frame is drawn into the image first and then copied to the screen.
   */
  private static Image backBuffer;
  private static int frameCount = 0;
  /**
   * Assigned only in run, on the game thread, and read by paint and keyPressed on whatever thread
   * calls them, which is why both test it for null first.
   */
  private static StoryGame game;
  
  /**
   * Takes the Display only to keep it in the static field; all setup of the story happens later in
   * run.
   */
  MechWarCanvas(Display display) {
    MechWarCanvas.display = display;
    if(!isDoubleBuffered()) {
    }
    // The game is built on this thread, not in the constructor, so game stays null until run
    // reaches its first line. A paint or key press before then does nothing.
    Thread thread = new Thread(this);
    // The thread starts before the constructor returns, so run may already be building the game
    // before startApp has made this canvas the current screen.
    thread.start();
  }
  
  
  /**
   * Called after each repaint request; refresh makes the game loop wait for it to finish before
   * the frame's time is measured.
   */
  public void paint(Graphics g) {
    Graphics gtmp = null;
    // Chooses where the frame is drawn: the screen's own Graphics when there is no back buffer, or
    // the buffer's Graphics when there is one.
    if(backBuffer == null) {
      gtmp = g;
    } else {
      gtmp = backBuffer.getGraphics();
    }

    // This covers the whole frame, because paint draws nothing else. Before the game thread has
    // built the game, paint draws nothing.
    if(game != null) {
      game.draw(gtmp);
    }
    
    // Only in the buffered case does the finished frame still need copying to the screen; in the
    // direct case the game has already drawn onto g.
    if(backBuffer != null) {
      g.drawImage(backBuffer, 0, 0, Graphics.TOP|Graphics.RIGHT);
    }
  }
  

  /**
   * Body of the game thread: it builds and configures the game once, then runs the frame loop
   * below, which has no exit.
   */
  public void run() {
    // The game is sized from the canvas dimensions as read at this moment. The field becomes
    // non-null here, before any page is added or start is called, so from this line on paint and
    // keyPressed reach a game that is still being filled in.
    game = new StoryGame("Mech-War 1", getWidth(), getHeight(),0);
    // Text and background colours are set once here, before any page exists or the game starts.
    game.setTextColor(0,255,0);
    game.setBackgroundColor(0,0,0);
    // Each page is given its number, a title and a text, then one or more pairs of a choice label
    // and a page number. Here the only choice, BEGIN, names page 1, and no later page names 0, so
    // this opening page is seen only at the very start.
    game.addPage(new StoryPage(0,"Ashes of Freedom","2098: The universe is in turmoil, torn apart by war between the power-hungry GloboTech Corporation and the United Free Nations. You are Ash 'Sabre' Randall, a Mech pilot stationed aboard the UFN Frigate Dantes.","BEGIN",1));
    game.addPage(new StoryPage(1,"Introduction","The Dantes is orbiting Mars, the closest UFN controlled planet to Earth. You are in your quarters and have been ordered to report for mission briefing.","Continue",2));
    // Pages here list one to four choices. On this page Leave names page 3, while the shower and
    // e-mail pages each lead back to 2.
    game.addPage(new StoryPage(2,"Your Quarters","Your quarters are compact and very basic.","Leave",3,"Take a shower",4,"Check your e-mail",5));
    // Pages 2 to 9 form a hub: the corridor on page 3 links to the quarters, bridge, briefing room
    // and Mech bay, and the rooms lead back to it. Only the briefing room's page 7 moves the story
    // forward, to page 10.
    game.addPage(new StoryPage(3,"UFN Dantes","The Dantes is an old ship, its shady corridors lined with humming pipes and wires.","Go to your quarters",2,"Go to the bridge",6,"Go to the briefing room",7,"Go to the Mech bay",8));
    game.addPage(new StoryPage(4,"Shower","You setup the small shower in your room and have a quick, refreshing wash.","Okay",2));
    game.addPage(new StoryPage(5,"E-mail","You log into your room's network access terminal but have no new messages.","Okay",2));
    game.addPage(new StoryPage(6,"The Bridge","Here there are row after row of blinking control stations all manned by UFN Officers. At the far end of the bridge Captain Lock sits in his chair giving orders.","Speak to the captain",9,"Leave",3));
    game.addPage(new StoryPage(7,"Briefing Room","Lt Gorman and the other pilots have been waiting for you, so that the briefing can begin. You apologise and taking your seat, the lights dim.","Begin briefing",10));
    game.addPage(new StoryPage(8,"Mech Bay","This giant room is filled with a dozen towering Mechs. You stand at the foot of yours, a Jackal model customised to your specifications, and stare up at it in wonder.","Leave",3));
    game.addPage(new StoryPage(9,"Captain Lock","The Captain acknowledges you briefly but is too busy to chat.","Leave",3));
    game.addPage(new StoryPage(10,"Mission Briefing","Mars, still a mostly barren planet has two primary purposes for the UFN - mining and primary defences against GloboTech attacks from Earth. Several hours ago, contact with on of the primary mining outposts was lost.","Continue",11));
    game.addPage(new StoryPage(11,"Mission Briefing","While possibly just a broken transmitter, the threat of an enemy attack cannot be ignored - you, Blaze and Taurus will go investigate.","End briefing",12));
    game.addPage(new StoryPage(12,"Mech Boarding","The three of you rush to the Mech bay where a lift raises you up to your cockpits. From inside you watch technicians rushing around finishing last minute fuelling and ammo loading.","Continue",13));
    game.addPage(new StoryPage(13,"Mission Start","The launch siren sounds and once all the technicians clear the Mech bay, the floor below your Mech slowly opens. You strap on your seatbelt and give the thumbs up to the other pilots.","Press RELEASE",14));
    game.addPage(new StoryPage(14,"The Descent","The holding clamps release your Mech and you plummet downwards towards Mars. Within seconds the darkness of space fades into the burning glow of the atmosphere and then into the dusty redness of Mars. Your landing jets fire and with a bump you land.","Okay",15));
    // First real branch: page 16 leads north toward the outposts, page 17 south toward the landing
    // ship. Every path through pages 17 to 21 returns to 15, so the south side never moves the
    // story on.
    game.addPage(new StoryPage(15,"Mars","You, Blaze and Taurus have landed close together. Blaze says the outpost is to the North but Taurus says he saw something strange to the south during the descent.","Go north",16,"Go south",17));
    game.addPage(new StoryPage(16,"North","You march northwards until the outpost can be seen as a distant speck on the horizon.","Continue",22));
    game.addPage(new StoryPage(17,"South","You start marching south but after ten minutes have seen nothing.","Continue south",18,"Turn back",15));
    game.addPage(new StoryPage(18,"The Landing Ship","After climbing a steep ridge you see in the valley before you a GloboTech landing ship. They don't have the technology to drop their Mechs from space yet so must land them in special ships. There doesn't appear to be any Mechs around.","Scout around",19,"Attack the ship",20,"Turn back",15));
    game.addPage(new StoryPage(19,"Scouting","After a quick scout around Blaze spots a single enemy Mech patrolling the area near the ship.","Attack",21,"Turn back",15));
    game.addPage(new StoryPage(20,"Assault","You and Taurus sprint towards the ship, guns blazing while Blaze provides cover with missiles. Suddenly an enemy Mech appears and catches Taurus off guard, damaging his heavy machine gun before Blaze destroys the enemy. After that you make short work of the landing ship.","Turn back",15));
    game.addPage(new StoryPage(21,"Assault","You and Taurus sprint towards the ship, guns blazing while Blaze provides cover with missiles. When the enemy Mech comes to defend the ship, Blaze is able to take him by surprise and destroys him with little effort. After that you make short work of the landing ship.","Turn back",15));
    game.addPage(new StoryPage(22,"The Outpost","Looking through your image enhancers you can see the outpost appears to be deserted and there is black smoking rising from most of the buildings.","Scout around",23,"Head in",24));
    // Losing pages use PLAY AGAIN with page 1, not 0, so a restart skips the opening page and
    // begins at the introduction.
    game.addPage(new StoryPage(23,"Scouting","You split up from the other two and circle around the outpost but you are ambushed by four enemy Mechs. You fight valiantly but don't stand a chance and are blown to oblivion.","PLAY AGAIN",1));
    game.addPage(new StoryPage(24,"The Outpost","The ground here is strewn with scorched bodies and wrecked vehicles. The Globotech Mechs made short work of this defenceless outpost. Blaze points out that there is another outpost not far from here to the north and they will probably be next.","Explore the outpost",25,"Head north",26));
    game.addPage(new StoryPage(25,"The Outpost","You split into three to explore the outpost further. Not long after you have seperated you receive messages of distress from both Blaze and Taurus, they are under heavy fire and need help immediately.","Help Blaze",27,"Help Taurus",28));
    game.addPage(new StoryPage(26,"Heading North","The three of you march northwards across the arid, plains of the Martian landscape.","Continue",46));
    game.addPage(new StoryPage(27,"Blaze","Blaze has been cornered by two, large Mechs. You take out one straight away with two missiles from behind and together you defeat the remaining one but then over the radio you here Taurus saying he has taken serious damage and is bailing out.","Continue",29));
    game.addPage(new StoryPage(28,"Taurus","Taurus is fighting three other Mechs and is doing badly until you arrive. Together you destroy one but then you receive another message saying she is in real trouble.","Fight on",31,"Help Blaze",27));
    game.addPage(new StoryPage(29,"Taurus Leaves","You look to the sky and see Taurus' Mech hurtling upwards as his emergency jets launch him out of the atmosphere to safety, leaving just the two of you to finish the mission.","Continue",30));
    game.addPage(new StoryPage(30,"Attack","You are just deciding what to do next enemy rockets explode before you. Three more enemy Mechs have turned up.","Fight them",33,"Retreat",34));
    game.addPage(new StoryPage(31,"Taurus","After a hard fight you and Taurus defeat the enemy Mechs and head back to Blaze but find her Mech, lying face down on the ground, flames licking up the sides.","Continue",32));
    game.addPage(new StoryPage(32,"Defeat","Behind you, you hear machine-gun fire and turn to see four more Mechs heading towards you. Before you can fire a hail of missiles incinerates Taurus and alone you are soon blow to piecs.","PLAY AGAIN",1));
    game.addPage(new StoryPage(33,"Attack","You and Blaze give the enemy Mechs everything you have but it isn't enough. The last thing you hear is Blaze screaming in pain.","PLAY AGAIN",1));
    game.addPage(new StoryPage(34,"Retreat","The two of your turn and sprint away until you are out of range of your attackers but they will catch up soon.","Call for reinforcements",35,"Fight",33));
    game.addPage(new StoryPage(35,"Reinforcements","You establish a signal with the Dantes, relay your situation and ask for immediate backup. They say help will arrive as soon as it can.","Prepare to fight",36));
    // Of these four choices, only the machine guns on page 39 followed by missiles reach the
    // losing page 43. The other routes pass through page 42 to the rescue on page 44.
    game.addPage(new StoryPage(36,"Last Stand","You must try and hold out long enough till backup arrives.","Use missiles",37,"Use homing missiles",38,"Use machine guns",39,"Use melee combat",40));
    game.addPage(new StoryPage(37,"Missiles","You launch a spread of missiles across your opponents, you do some damage but not enough.","Use machine guns",41,"Use melee combat",40));
    game.addPage(new StoryPage(38,"Homing Missiles","You launch a cloud of homing missiles into the air and they fly towards the Mechs like a swarm of angry bees and soon there is blinding fireball as one of the enemy Mechs explodes.","Use machine guns",41,"Use melee combat",40));
    game.addPage(new StoryPage(39,"Machine Guns","Your Mech shakes madly as you raise both it's wrists and fire until all your ammon is depleted. You have destroyed one Mech but there are still three to go.","Use missiles",43,"Use melee combat",40));
    game.addPage(new StoryPage(40,"Melee","You draw your giant, power sword and sprint straight at your enemies, swinging your sword wildly, trying to inflict as much damage as possible.","Fight on",42));
    game.addPage(new StoryPage(41,"Machine Guns","You aim both your machine guns and hold down the triggers until two of the Mechs are annihilated. The remaining two draw their swords and run towards you.","Draw your sword",42));
    game.addPage(new StoryPage(42,"Hand to Hand","You swing your weapon backwards and forwards as do you attackers, each of them inflicting just as much damage to you as you do to one of the them. Warning lights start to flash inside your cockpit.","Continue",44));
    game.addPage(new StoryPage(43,"Missiles","As you line up a shot, a lucky missile from one of your opponents takes out your Mech's left leg, causing it to crash to the ground. Before Blaze can react, your opponents are upon you and are crashing their swords down until your Mech can take no more and explodes.","PLAY AGAIN",1));
    game.addPage(new StoryPage(44,"Reinforcements","Suddenly you hear a great roaring noise behind you and turn to see three UFN Mechs landing behind you, firing before they have even touched the ground. Together the five of you soon wipe out the GloboTech Mechs.","Continue",45));
    // Both winning Mars endings, this one and page 50, name page 51. The debriefing and the space
    // battle on pages 51 to 71 are therefore shared by both routes.
    game.addPage(new StoryPage(45,"Extraction","The reinforcements say they have been ordered to take over from here and you and Blaze are to return to the Dantes for repairs. The mission is over for you so press the Extraction button causing your boosters to kick in, sending you hurtling back up into space.","Debriefing",51));
    game.addPage(new StoryPage(46,"The 2nd Outpost","It seems you are just in time, in the distance you can see a group of GloboTech Mechs speeding towards the second, smaller outpost. They are bare, open land so if you're fast you order an aerial attack on them.","Charge after them",47,"Aerial attack",48));
    game.addPage(new StoryPage(47,"Charge","Sprinting towards the enemy Mechs, they spot you a mile off and spread into a good defensive position and are more than ready for your attack. They have a great advantage and after a short fight, the three of you are blown into oblivion.","PLAY AGAIN",1));
    game.addPage(new StoryPage(48,"Aerial Attack","You quickly establish a communication link with the Dantes and relate the exact co-ordinates of the enemies to them. You wait for a minute or two in silence until you can hear a distance whistling noise and soon bombs are falling from the sky all around the enemy Mechs, engulfing them in a sea of fire.","Continue",49));
    game.addPage(new StoryPage(49,"Aftermath","When the smoke finally clears, a careful inspection shows that none of GloboTech attackers survived the attack. You report back to the Dantes and they inform you the mission in now over.","Press EXTRACT",50));
    game.addPage(new StoryPage(50,"Extraction","Your Mech tremors as the booster jets kick, firing you upwards into the sky and planet shrinks away below you until you left floating in space. The Dantes soon picks you and Blaze up.","Debriefing",51));
    game.addPage(new StoryPage(51,"Debriefing","After exiting your Mech and a quick medical inspection you head to the briefing room where Lt Gorman is waiting for you.","Continue",52));
    game.addPage(new StoryPage(52,"Debriefing","It appeared a small GloboTech ship had been able to slip onto Mars undetected, but fortunately, thanks to fast acting and smart thinking on your team's part the attack was ultimately foiled apart from the saddening loss of the lives at the mining outpost.","Continue",53));
    game.addPage(new StoryPage(53,"Debriefing","Data salvaged from the wrecked enemy Mechs has shown that a GloboTech ship is also in orbit and around Mars and has been decided to avoid a similiar attack that this ship must be destroyed as soon as possible. The Dantes is on course towards it right now. You are ordered to get some sleep before the attack begins.","End of debriefing",54));
    game.addPage(new StoryPage(54,"R & R","You take some time to relax and meet up with Blaze and Taurus in the galley for a well earned drink. You all agree that, that was one tough mission and that the GloboTechs are definitely getting stronger and smarter. Next time you'll have to be more careful.","Continue",55));
    game.addPage(new StoryPage(55,"Space Battle","After a few hours sleep you awoken by the sound of alarms, the attack on the GloboTech is starting. You get ready and meet up with the other pilots in the briefing room. The GloboTech Man'o'War is a much bigger ship than the Dantes so this will be a difficult battle.","Continue",56));
    // Plan A leads to pages 57 and 59 to 64, Plan B to 58 and 65 to 69. Each winning path in
    // either plan ends on page 70.
    game.addPage(new StoryPage(56,"Space Battle","There are two possible plans of action for the Mech pilots - A) launch the Mechs into space and land them on the GloboTech craft using the magnetic holds on the Mechs' feet or B) open the Mech bay doors operate the Mechs from inside like stationary gun platforms.","Plan A",57,"Plan B",58));
    game.addPage(new StoryPage(57,"Space Combat","You and Taurus get in your Mechs and the Mech bay doors slowly slide open and the two of your blast outwards, speeding towards the enemy ship, where, with a clink, you both lock on safely.","Attack the engines",59,"Attack the weapons",60,"Attack the bridge",61));
    game.addPage(new StoryPage(58,"Shooting Practice","You and Taurus get in your Mechs and the Mech bay doors slowly slide open revealing the huge, hull of the enemy ship.","Attack the engines",65,"Attack the weapons",66,"Attack the bridge",67));
    game.addPage(new StoryPage(59,"Engines","You slowly make your way towards the huge, growling engines at the rear of vessel and start blasting them with your weapons until they burst into clouds of thick, black smoke.","Attach the bridge",61,"Attach the weapons",62));
    game.addPage(new StoryPage(60,"Weapons","As you start attacking the several, large weapons on the outside of the ship, a nearby explosion knocks Taurus off the hull and into space. You must continue alone.","Attack the engines",63,"Attack the bridge",64));
    game.addPage(new StoryPage(61,"Bridge","As you are making your way towards the location of the bridge, one of the mounted cannons turns and fires a hail of bullets at you, rupturing your Mech and ripping into pieces.","PLAY AGAIN",1));
    game.addPage(new StoryPage(62,"Weapons","You slowly take out each of the ship's cannons leaving it immobilised and defenseless to a swift capture by UFN boarding parties.","Continue",70));
    game.addPage(new StoryPage(63,"Engines","You blast the ship's engines with rockets and bullets leaving the immobilised and defenseless to a swift capture by UFN boarding parties","Continue",70));
    game.addPage(new StoryPage(64,"Bridge","You manoeuvre your way to the Man'o'war's bridge. You stop for a moment to look at the terrified faces of the GloboTech crew inside before blowing them to oblivion. Without the main crew, the UFN is able to quickly capture the enemy vessel.","Continue",70));
    game.addPage(new StoryPage(65,"Engines","You take careful aim and send a stream of missiles towards the ship's engines and soon they erupt into flame.","Attack the weapons",66,"Attack the bridge",68));
    game.addPage(new StoryPage(66,"Weapons","As you start to fire at the ship's cannons they soon lock onto you and a carefully placed shot hits your Mech's cockpit, killing you instanteously","PLAY AGAIN",1));
    game.addPage(new StoryPage(67,"Bridge","You locate the position of the bridge, lock on and fire, obliterating the ship's core crew.","Attack the weapons",66,"Attack the engines",69));
    game.addPage(new StoryPage(68,"Bridge","As you are about to fire upon the bridge, an enemy homing missile hurtles into the Mech bay destroying you and your Mech.","PLAY AGAIN",1));
    game.addPage(new StoryPage(69,"Engines","You take careful aim and send a stream of missiles towards the ship's engines and soon they erupt into flame. With no core crew and no way to escape, the GloboTech ship is soon capture by UFN boarding crews.","Continue",70));
    game.addPage(new StoryPage(70,"Debriefing","Thanks to your bravery and sharp shooting, the GloboTech ship Ferocious has been captured by the UFN. It's crew and contents will no doubt provide much useful information, giving a great advantage in coming battles and strategies.","Continue",71));
    // The last page, 71, also sends PLAY AGAIN to page 1, so finishing the story restarts it the
    // same way a defeat does.
    game.addPage(new StoryPage(71,"THE END","In light of your brave actions and valuable efforts that led to the capture of an important vessel, you, Blaze and Taurus are each awarded 'The St Lucas Cross of Valour'.","PLAY AGAIN",1));
    // Called once, after all 72 pages, numbered 0 to 71, have been added.
    game.start();

    /* the main game loop - caps the frame rate at one frame per 66 ms */
    while(true) {
      // The frame time covers the whole refresh, including the paint that serviceRepaints waits
      // for.
      long frameStart = System.currentTimeMillis();
      refresh();
      int frameTime = (int) (System.currentTimeMillis() - frameStart);
      if(frameTime < 66) {        // too fast
        // An interrupted or failed sleep is ignored, so that frame simply ends early and the loop
        // goes on.
        try {
          // Sleeps for the rest of the 66 ms slot. A frame that took 20 ms sleeps 46 ms, and one
          // taking 66 ms or more does not sleep at all. At most about 15 frames run each second
          // (1000 / 66 is about 15.2).
          Thread.sleep(66 - frameTime);
        } catch (Exception e) {}
      }
    }
  }

  /**
   * Requests a repaint, then waits for any pending paint to finish before returning, so the loop's
   * timing includes the drawing.
   */
  public void refresh() {
    repaint();
    serviceRepaints();
  }

  /**
   * Maps key codes to the game's three option moves; any other key is ignored.
   */
  public void keyPressed(int keyCode) {
    // Keys pressed before run has created the game are dropped rather than passed on.
    if(game == null) {
      return;
    }
    // -1, -2 and -5 are the device's raw up, down and select key codes
    if (keyCode == -1 || keyCode == KEY_NUM2) {
      game.previousOption();
    }
    // The checks are separate ifs, but every code matches at most one of them, so one key press
    // triggers at most one call.
    if (keyCode == -2 || keyCode == KEY_NUM8) {
      game.nextOption();
    }
    // Select or 5 confirms the current option; what that does to the shown page is decided inside
    // StoryGame.
    if (keyCode == -5 || keyCode == KEY_NUM5) {
      game.selectOption();
    }
  }

}
