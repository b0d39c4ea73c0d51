/*
 * A multi-state race menu that moves the player from the first item list, through a race or
 * time-trial choice, a car and a track, to the race screen. It also has a settings page, a
 * scrolling text page, a six-line text page and an exit prompt. update reads the Input.keys bits
 * once per frame and changes state only by setting pendingState; the following update call lays
 * out that state's items and makes it current. render draws the 3D car, the item list and each
 * state's own extras from the same fields. load must run before update or render, because it
 * allocates the item arrays and loads every image and model. When a track is confirmed, applyTrack
 * copies the track's settings into Game and the menu shows Game.nextScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/**
 * The inherited graphics, graphics3D, camera, background, itemRenderer and labelRenderer are
 * shared by every drawing method here. The itemRenderer and labelRenderer draw text by numeric id.
 */
public final class RaceMenu extends BaseScreen {

    /**
     * Static, so the state outlives this object. load resumes states 0, 1, 6 and 7. For any other
     * value, load leaves pendingState as it was.
     */
    public static int currentState = 0;
    /**
     * Index into itemIds. Each state that has items wraps it within 0..itemCount-1.
     */
    private int selection = 0;
    /**
     * Text ids for itemRenderer, one per visible row. load sizes the array at 6, the largest
     * itemCount any state uses.
     */
    private int itemIds[];
    
    /**
     * -1 means no change is waiting. Any other value is applied, and then reset to -1, at the
     * start of the next update.
     */
    private int pendingState = 0;
    
    /**
     * Written by render in state 3 from drawScrollText's result and read by update, so it always
     * reflects the previous frame's drawing.
     */
    private boolean atTextEnd;
    /**
     * Scroll offset passed to drawScrollText in states 3 and 9. Every state change resets it to 0.
     */
    private int sliderPos = 0;
    
    private Image imageDown = null;
    private Image imageBack = null;
    private Image menuBackground = null;
    
    /**
     * One transform per car, indexed by carNumber - 1. Each frame the shown car is rendered, its
     * rotation adds to what is stored, so a car resumes its spin when it is picked again.
     */
    private Transform[] carTransforms = null;
    public int itemY[];
    public int itemX[];
    public int itemCount = 0;
    /**
     * load and every left or right press in state 6 set all four entries to true.
     */
    public boolean[] unlocked;
    public float bounceAngle;
    public boolean bouncing = false;
    /**
     * One-based car number, kept within 1..4 by update's wrap. Arrays are indexed with carNumber -
     * 1.
     */
    private int carNumber = 1;
    /**
     * One-based track number. In a normal race update wraps it within 1..12. In time trial, render
     * sets it from the car.
     */
    public int trackIndex = 0;
    
    private Image stripStart = null;
    private Image stripMiddle = null;
    private Image headingStrip = null;
    private Image headingStripMiddle = null;
    
    /**
     * Loaded only while null. unload clears it, so each load that follows an unload reads the four
     * model files again.
     */
    private Group[] carGroups;
    
    private Image carProperties = null;
    private Image trackTrans = null;
    
    private Image[] trackImages = null;
    /**
     * Advanced by 33 per rendered frame in state 2 to time the blinking arrows.
     */
    private int frameCounter = 0;
    public Image lockImage;
    private Image okImage;
    
    private Image goldCup;
    private Image silverCup;
    private Image bronzeCup;
    
    private Image cupImage;
    
    private Image garageImage;
    private Image stripImage;
    /**
     * Zero-based language, kept within 0..4 by the state 2 left and right handlers.
     */
    private int languageIndex = 0;
    /**
     * Camera heading from MathUtil.angleOf, recomputed on every drawBackground call. It decides
     * where the garage tiles start.
     */
    public float angle;

    /**
     * languageIndex is zero-based, while SaveData.language counts from 1.
     */
    public RaceMenu() {
        // The options object is set up, and moved to tab 1, before update in state 2 reads or
        // changes Upgrades through it.
        Game.options.init();
        Game.options.setTab(1);
        languageIndex = SaveData.language - 1;
    }

    /**
     * Called once per frame. A pending state is applied and the method returns at once, so key
     * bits in that frame are ignored. Otherwise the keys are handled for currentState, and every
     * transition only sets pendingState and returns.
     */
    @Override
    public final void update() {
        // A pending state change sets up the menu items and their layout first
        if(pendingState != -1) {
            // Picks the text ids for the new state. States 3, 4, 5, 6, 7 and 9 have no rows and
            // draw their content in render instead.
            switch(pendingState) {
            case 0:
                itemCount = 6;
                itemIds[0] = 11;
                itemIds[1] = 51;

                // Fills slots 2..5 with 12..15. With itemCount 6 the loop runs j = 0..3, so the
                // full list is 11, 51, 12, 13, 14, 15.
                for(int j = 0; j < itemCount - 2; j++)
                    itemIds[j + 2] = 12 + j;

                break;

            case 1:
                itemCount = 2;
                
                for(int j = 0; j < itemCount; j++)
                    itemIds[j] = 19 + j;

                break;
                
            case 2:
                itemCount = 3;
                itemIds[0] = 49;
                itemIds[1] = 50;
                itemIds[2] = 7;
                break;
                
            case 3:
                itemCount = 0;
                break;
                
            case 4:
                itemCount = 0;
                break;
                
            case 5:
                itemCount = 0;
                break;
                
            case 6:
                itemCount = 0;
                break;
                
            case 7:
                itemCount = 0;
                break;
                
            case 8:
                itemCount = 5;
                
                for(int j = 0; j < itemCount; j++)
                    itemIds[j] = j;
                
                break;
                
            case 9:
                itemCount = 0;
                break;
            }

            // Rows sit Game.height/8 apart, and the last one ends near mid-screen. Example: height
            // 320 and six items give 160 + 3*40 - (6 - i)*40, which is y = 40, 80, … 240. With two
            // items the rows are at 120 and 160.
            for(int i = 0; i < itemCount; i++) {
                itemX[i] = 20;
                itemY[i] = (Game.height >> 1) + (itemCount / 2) * (Game.height >> 3)
                        - ((itemCount - i) * (Game.height >> 3));
            }

            // Each new state starts on its first row with the text scrolled to the top.
            selection = 0;
            currentState = pendingState;
            pendingState = -1;
            
            sliderPos = 0;
            return;
        }

        // Bits 1 and 2 move the selection, and either one starts the highlight bounce in any
        // state, including states with no rows.
        if ((Input.keys & 1) != 0 || (Input.keys & 2) != 0)
            bouncing = true;

        switch (currentState) {
        case 0:
            if ((Input.keys & 1) != 0) {
                selection--;

                if (selection < 0)
                    selection = itemCount - 1;
            } else if ((Input.keys & 2) != 0) {
                selection++;

                if (selection >= itemCount)
                    selection = 0;
            }

            // Bits 0x10 and 0x40 both confirm. Row 0 opens state 1, rows 2..5 open the state of
            // the same number (row 3 opens state 3), and row 1 leaves the menu for screen 5.
            if ((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0) {
                if (selection == 0) {
                    pendingState = selection + 1;
                    return;
                } else if (selection > 1) {
                    pendingState = selection;
                    return;
                } else if (selection == 1) {
                    Game.screens.show(5);
                    return;
                }
            }

            break;

        case 1:
            if ((Input.keys & 1) != 0) {
                selection--;

                if (selection < 0)
                    selection = itemCount - 1;
            } else if ((Input.keys & 2) != 0) {
                selection++;

                if (selection >= itemCount)
                    selection = 0;
            }

            // Row 1 picks time trial and row 0 a normal race. Either way the car choice in state 6
            // starts from car 1.
            if ((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0) {
                if (selection == 1)
                    Game.timeTrial = true;
                else if (selection == 0)
                    Game.timeTrial = false;

                pendingState = 6;
                carNumber = 1;
                return;
            } else if ((Input.keys & 0x20) != 0) {
                pendingState = 0;
                return;
            }

            break;

        case 2:
            if ((Input.keys & 1) != 0) {
                selection--;

                if (selection < 0)
                    selection = itemCount - 1;
            } else if ((Input.keys & 2) != 0) {
                selection++;

                if (selection >= itemCount)
                    selection = 0;
            }

            // In this state bit 4 lowers the selected setting and bit 8 raises it. Rows: 0 is the
            // Upgrades amount, 1 is the volume, 2 is the language.
            if ((Input.keys & 4) != 0) {
                if (selection == 0) {                    
                    // The amount drops by 20 while it is above 0. Reaching exactly 0 turns
                    // upgrades off, so from 100 five presses switch them off.
                    if(Upgrades.active) {
                        if(Upgrades.amount > 0)
                            Upgrades.amount -= 20;    
                        
                        // refresh runs after every change, including one where the amount was
                        // already 0.
                        Game.options.refresh();
                        
                        if(Upgrades.amount == 0)
                            Upgrades.active = false;
                    } else 
                        Game.options.select();
                } else if (selection == 1) { 
                    // Volume changes only while music is on and steps by 2 toward 0. Lowering it
                    // to 0 leaves musicOn set.
                    if(Game.musicOn) {
                        if(MainMIDlet.volume > 0)
                            MainMIDlet.volume -= 2;
                        
                        MainMIDlet.applyVolume();
                    }
                } else if(selection == 2) {
                    // languageIndex wraps within 0..4. The language stored in SaveData is always
                    // one higher.
                    languageIndex --;
                    
                    if(languageIndex < 0)
                        languageIndex = 4;
                    
                    SaveData.language = languageIndex + 1;
                    itemRenderer.setLanguage(languageIndex);
                    labelRenderer.setLanguage(languageIndex);
                }
            } 
            else if ((Input.keys & 8) != 0) {
                if (selection == 0) {
                    // Raising first switches upgrades on, then adds 20 up to 100: 0 becomes 20, 40
                    // … 100 in five presses.
                    if(!Upgrades.active)
                        Upgrades.active = true;
                    
                    if(Upgrades.active) {
                        if(Upgrades.amount < 100)
                            Upgrades.amount += 20;
                    
                        Game.options.refresh();
                    } else 
                        Game.options.select();
                } else if(selection == 1) {
                    // Raising the volume turns music on first, then adds 2 up to 10.
                    if(!Game.musicOn)
                        Game.musicOn = true;
                    
                    if(Game.musicOn) {
                        if(MainMIDlet.volume < 10)
                            MainMIDlet.volume += 2;
                        
                        MainMIDlet.applyVolume();
                    }
                } else if(selection == 2) {
                    languageIndex ++;
                    
                    if(languageIndex > 4)
                        languageIndex = 0;
                    
                    SaveData.language = languageIndex + 1;
                    itemRenderer.setLanguage(languageIndex);
                    labelRenderer.setLanguage(languageIndex);
                } 
            }
            
           
            // Back is taken only when no confirm bit is set in the same frame. It stores the
            // chosen language.
            if ((Input.keys & 0x10) == 0 && (Input.keys & 0x40) == 0 &&
                    (Input.keys & 0x20) != 0) {
                MainMIDlet.saveData.save();
                pendingState = 0;
                return;
            }

            break;

        case 3:
            // sliderPos never goes below 0. Moving up while atTextEnd is set clears the flag first,
            // so the same press also moves up one step.
            if ((Input.keys & 1) != 0) {
                if (atTextEnd)
                    if (sliderPos > 0)
                        atTextEnd = false;

                if (!atTextEnd)
                    if (sliderPos > 0)
                        sliderPos--;
            } else if ((Input.keys & 2) != 0) {
                if (!atTextEnd)
                    sliderPos++;
            }

            // Back returns to the first list from the text page at any scroll position.
            if ((Input.keys & 0x20) != 0) {
                pendingState = 0;
                return;
            }

            break;

        case 4:
            if ((Input.keys & 0x20) != 0) {
                pendingState = 0;
                return;
            }

            break;

        case 5:
            // Confirm calls the handler's exit and then falls to break, not return. Back returns
            // to state 0.
            if ((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0)
                Input.handler.exit();
            else if ((Input.keys & 0x20) != 0) {
                pendingState = 0;
                return;
            }

            break;
            
        case 6:
            // Bits 4 and 8 cycle carNumber through 1..4, wrapping 1 to 4 and 4 to 1.
            if ((Input.keys & 4) != 0) {
              unlocked[0] = unlocked[1] = unlocked[2] = unlocked[3] = true;  
              
              carNumber--;
              
              if(carNumber < 1)
                  carNumber = 4;
            } else if((Input.keys & 8) != 0){
                unlocked[0] = unlocked[1] = unlocked[2] = unlocked[3] = true;
                
                carNumber++;
                
                if(carNumber > 4)
                    carNumber = 1;
            }
            
            // In a normal race, a car numbered above SaveData.unlockedCars cannot be confirmed.
            // In time trial every car can.
            if(((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0) 
                    && !(carNumber > (SaveData.unlockedCars) && !Game.timeTrial)) {
                // Game.selectedCar is set only on a confirm that passes the lock test.
                Game.selectedCar = carNumber;
                
                // Time trial goes straight to the track info in state 9. render in state 6 has
                // already set trackIndex from this car.
                if(Game.timeTrial) {
                    pendingState = 9;
                    return;
                }
                
                pendingState = 7;
                return;
            } else if((Input.keys & 0x20) != 0){
                pendingState = 1;
                return;
            }
            
            break;

        case 8:
            if ((Input.keys & 1) != 0) {
                selection--;

                if (selection < 0)
                    selection = itemCount - 1;
            } else if ((Input.keys & 2) != 0) {
                selection++;

                if (selection >= itemCount)
                    selection = 0;
            }
            
            // Five rows map to language indexes 0..4.
            if((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0) {
                // Rows 0 to 4 map to languages 1 to 5. Back also returns to state 2, but leaves the
                // language unchanged.
                SaveData.language = selection + 1;
                itemRenderer.setLanguage(selection);
                labelRenderer.setLanguage(selection);
                
                pendingState = 2;
                return;
            } else if((Input.keys & 0x20) != 0) {
                pendingState = 2;
                return;
            }
            
            break;
            
        case 9:
            // Uses the same lock test as state 7: a track above SaveData.unlockedTracks can only
            // be started in time trial.
            if (((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0)
                    && !(trackIndex > SaveData.unlockedTracks && !Game.timeTrial)) {
                // applyTrack must run first, because it sets Game.nextScreen, which the next line
                // reads.
                applyTrack();
                Game.screens.show(Game.nextScreen);
                return;
            } else if ((Input.keys & 0x20) != 0) {  
                // Back goes to the step the player came from: car choice in time trial, track
                // choice otherwise.
                if(Game.timeTrial) {
                    pendingState = 6;
                    return;
                }
                
                pendingState = 7;
                return;
            }    
            
            break;
            
        case 7:
            // Tracks change only outside time trial, wrapping within 1..12. 1 minus one becomes
            // 12, and 12 plus one becomes 1.
            if ((Input.keys & 4) != 0) {
                if(!Game.timeTrial) {
                    trackIndex--;

                    if (trackIndex < 1)
                        trackIndex = 12;
                }
            } else if ((Input.keys & 8) != 0) {
                if(! Game.timeTrial) {
                    trackIndex++;

                    if (trackIndex > 12)
                        trackIndex = 1;
                }
            }
            
            // Confirm opens the track info in state 9 only if the track passes the lock test. Back
            // returns to the car choice.
            if(((Input.keys & 0x10) != 0 || (Input.keys & 0x40) != 0) 
                    && !(trackIndex > (SaveData.unlockedTracks) && !Game.timeTrial)) {

                pendingState = 9;
                return;
            } else if((Input.keys & 0x20) != 0){
                pendingState = 6;
                return;
            }
            break;
        }
    }

    /**
     * The background scrolls with the camera's heading: 90 degrees of angle moves it one screen
     * width. One tile is drawn left of tileX to fill the gap, then tiles are added until the
     * screen edge. Example: width 240, angle 0 gives x = 480; with a 300-pixel image, tileX = 180,
     * so tiles go at -120 and 180.
     */
    private void drawBackground(Graphics g)
    {
        int tileX = 0;
        
        // The heading comes from elements 2 and 10 of the camera matrix. The car spins while the
        // camera stays fixed, so this value comes from where load placed the camera.
        angle = MathUtil.angleOf(camera.matrix[2], camera.matrix[8 + 2]);
        int x = (int) ((Game.width * (angle + 180)) / 90);
        
        // The remainder gives where the first whole tile starts, and the draw just below fills the
        // strip left of it.
        tileX = x % garageImage.getWidth();
        g.setClip(0, 0, Game.width, Game.height);
        g.drawImage(garageImage, tileX - garageImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        
        // Adds tiles until the screen's right edge is covered, so the number drawn depends on the
        // image width.
        while(tileX < Game.width) {
            g.drawImage(garageImage, tileX, 0, Graphics.LEFT | Graphics.TOP);
            tileX += garageImage.getWidth();
        }
    }
    
    /**
     * Runs every frame from render. The garage tiles are drawn only in state 6, before the 3D
     * pass.
     */
    public final void renderCar() {
        if (currentState == 6)
            drawBackground(graphics);

        graphics3D.bindTarget(graphics);
        // load turns off colour clearing on background, so this clear leaves the garage tiles
        // drawn just above in place.
        graphics3D.clear(background);

        if (currentState == 6) {
            // Locked cars get a different texture blending
            if ((carNumber - 1) > (SaveData.unlockedCars - 1)) {
                Appearance app = ((Mesh) carGroups[carNumber - 1].getChild(0)).getAppearance(0);
                Texture2D texture = app.getTexture(0);
                if (!Game.timeTrial)
                    texture.setBlending(Texture2D.FUNC_BLEND);
                else
                    texture.setBlending(Texture2D.FUNC_REPLACE);
                app.setTexture(0, texture);
            }

            // Adds 5 degrees about the Y axis every frame, so one full turn takes 72 frames.
            carTransforms[carNumber - 1].postRotate(5f, 0f, 1f, 0f);
            graphics3D.render(carGroups[carNumber - 1], carTransforms[carNumber - 1]);
        }

        // The target must be released before render draws 2D images over the same Graphics.
        graphics3D.releaseTarget();
    }
    
    /**
     * bounceAngle advances 90 per frame while bouncing, giving offsets of +5, 0 and -5 pixels. On
     * reaching 360 it resets to 0 in the same frame, so a bounce lasts four frames and ends with
     * no offset.
     */
    private void drawBouncingArrow(int x, int y, int width) {
        if (bouncing)
            bounceAngle += 90;

        if (bounceAngle >= 360) {
            bouncing = false;
            bounceAngle = 0;
        }

        // The sine of 90, 180 and 270 degrees gives 1, 0 and -1, which adds +5, 0 and -5 pixels to
        // y.
        y += (5 * (float)Math.sin((bounceAngle / 180f) * 3.1415927F));
        
        drawStrip(x, y, width);
    }

    private void drawStrip(int x, int y, int width) {
        // Left cap at x - 8, middle tiles after it, right cap made from stripStart turned 180
        // degrees.
        graphics.drawImage(stripStart, x - 8, y, 0);

        // The tile count uses integer division. Example: width 100, a 10-pixel cap and 4-pixel
        // tiles give 90 / 4 = 22 tiles, from x + 2 up to x + 90. The right cap sits at x + 85.
        for(int i = 0; i < (width - stripStart.getWidth()) / stripMiddle.getWidth(); i++)
            graphics.drawImage(stripMiddle, x - 8 + stripStart.getWidth() + i * stripMiddle.getWidth(), y, 0);

        graphics.drawRegion(stripStart, 0, 0, stripStart.getWidth(), stripStart.getHeight(), 
                Sprite.TRANS_ROT180, x + width - 15, y, 0);
    }

    private void drawHeading(int id, int x, int y) {
        // The left cap is drawn from x, and the middle band starts at x + 13.
        graphics.drawImage(headingStrip, x, y, 0);

        int labelWidth = labelRenderer.textWidth(id);
        // One 2-pixel slice per two pixels of label. Example: a 50-pixel label gives 25 slices
        // covering x+13..x+63, and the cap goes at x+63. An odd width drops one pixel.
        int size = labelWidth / 2;

        for(int i = 0; i < size; i++)
            graphics.drawRegion(headingStripMiddle, 0, 0, 2, 22, Sprite.TRANS_NONE, 
                    x + 13 + (i * 2), y, 0);

        // The right cap is the 13x22 top-left region of headingStrip turned 180 degrees. Callers
        // pass x = centre - labelWidth/2 - 13, which centres the band on the screen.
        graphics.drawRegion(headingStrip, 0, 0, 13, 22, Sprite.TRANS_ROT180, 
                x + 13 + (size * 2),  y, 0);
    }

    @Override
    public final void render() {
        // The 3D pass comes first, and menuBackground is then drawn over it outside state 6. That
        // is why the car only shows in state 6.
        renderCar();

        if (currentState != 6)
            graphics.drawImage(menuBackground, 0, 0, 0);

        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
               
                // The strip is drawn before the text so the selected label sits on top of it.
                if (selection == i)
                    drawBouncingArrow(itemX[i] + 8, itemY[i] - 1, itemRenderer.textWidth(itemIds[i]));

                itemRenderer.drawText(itemIds[i], itemX[i] + 8, itemY[i]);
            }
        }

        switch (currentState) {
        case 2:
            drawHeading(0, (Game.width >> 1) - (labelRenderer.textWidth(0) >> 1) - 13,
                    Game.height >> 4);
            labelRenderer.drawText(0, (Game.width >> 1) - ((headingStrip.getWidth() >> 1)
                    + (labelRenderer.textWidth(0) >> 1) - 6), (Game.height >> 4) - 2);

            graphics.setColor(0xFFFF00);
            // At width 240 the box is 60 + 30 + 10 = 100 pixels wide. An amount of 100 fills 99
            // pixels inside it, and an amount of 0 gives a width of -1, so nothing is filled.
            graphics.drawRect((Game.width >> 1), itemY[0], (Game.width >> 2) + (Game.width >> 3)
                    + 10, 15);
            graphics.setColor(0x528210);

            graphics.fillRect((Game.width >> 1) + 1, itemY[0] + 1, Upgrades.amount - 1, 14);
            
            graphics.setColor(0xFFFF00);
            graphics.drawRect((Game.width >> 1), itemY[1], (Game.width >> 2) + (Game.width >> 3)
                    + 10, 15);
            graphics.setColor(0x528210);
            
            // At width 240 each volume step is 240/16 - 5 = 10 pixels, so volume 10 fills 99
            // pixels, the same as the upgrades bar.
            graphics.fillRect((Game.width >> 1) + 1, itemY[1] + 1, (MainMIDlet.volume *
                    ((Game.width >> 4) - 5)) - 1, 14);
                        
            // The current language name is text id languageIndex, the same ids 0..4 that state 8
            // lists as rows.
            for(int i = 0; i < 5; i++)
                itemRenderer.drawText(languageIndex, (Game.width >> 1) + (Game.width >> 3), itemY[itemCount]);
            
            if(selection == 0 || selection == 1 || selection == 2) {
                graphics.setColor(255, 255, 0);
                
                // Arrows show while the counter is below 200. From 0 it runs 33, 66 … 198 (shown),
                // then 231 … 396 (hidden), then 429 drops to 29, and the cycle repeats.
                frameCounter += 33;
                
                // Blinking arrows
                if(frameCounter < 200) {
                graphics.fillTriangle((Game.width >> 1) + 30, Game.height - 10, (Game.width >> 1) + 20,
                        Game.height - 15, (Game.width >> 1) + 20, Game.height - 5);
                graphics.fillTriangle((Game.width >> 1) - 30, Game.height - 10, (Game.width >> 1) - 20,
                        Game.height - 15, (Game.width >> 1) - 20, Game.height - 5);
                } else if(frameCounter > 400)
                    frameCounter -= 400;
            }
            
            break;

        case 3:
            drawHeading(1, (Game.width >> 1) - (labelRenderer.textWidth(1) >> 1) - 13,
                    Game.height >> 4);
            labelRenderer.drawText(1, (Game.width >> 1) - ((headingStrip.getWidth() >> 1)
                    + (labelRenderer.textWidth(1) >> 1) - 6), (Game.height >> 4) - 2);

            // atTextEnd comes from drawScrollText. While it is true, update will not advance
            // sliderPos and the down arrow is hidden.
            atTextEnd = itemRenderer.drawScrollText(16, Game.width >> 4,
                    (Game.height >> 3) + 20, Game.height - (Game.height >> 3) - 20, sliderPos);

            // The up arrow appears only once the text has been scrolled.
            if (sliderPos != 0)
                graphics.drawRegion(imageDown, 0, 0, imageDown.getWidth(), imageDown.getHeight(),
                        Sprite.TRANS_ROT270, (Game.width >> 1) - (imageDown.getWidth() >> 1) - 16,
                        Game.height - imageDown.getHeight() - 3, 0);

            if (!atTextEnd)
                graphics.drawRegion(imageDown, 0, 0, imageDown.getWidth(), imageDown.getHeight(),
                        Sprite.TRANS_MIRROR_ROT270, (Game.width >> 1) + 5, Game.height - imageDown.getHeight() - 3,
                        0);

            break;

        case 4:
            drawHeading(2, (Game.width >> 1) - (labelRenderer.textWidth(2) >> 1) - 13,
                    Game.height >> 4);
            labelRenderer.drawText(2, (Game.width >> 1) - ((headingStrip.getWidth() >> 1)
                    + (labelRenderer.textWidth(2) >> 1) - 6), (Game.height >> 4) - 2);

            // Six text ids, 29..34, each centred horizontally, 25 pixels apart from a quarter of
            // the screen height down.
            for (int i = 0; i < 6; i++)
                itemRenderer.drawText(i + 29, (Game.width >> 1)
                        - (itemRenderer.textWidth(i + 29) >> 1), (Game.height >> 2)
                        + (i * 25));

            break;

        case 5:
            // Text id 18, centred slightly above mid-screen, is the whole content of this state.
            // Confirm and back are handled in update.
            itemRenderer.drawText(18, (Game.width >> 1)
                    - (itemRenderer.textWidth(18) >> 1), (Game.height >> 1) - 8);

            break;
            
        case 6:
            // The clip is reset because drawBackground and earlier drawing may have changed it.
            graphics.setClip(0, 0, Game.width, Game.height);
            graphics.setColor(0xFFFFFF);
            graphics.drawRegion(imageDown, 0, 0, imageDown.getWidth(), imageDown.getHeight(), 
                    Sprite.TRANS_ROT180, 0, (Game.height >> 1) - 14, 0);
            graphics.drawImage(imageDown, Game.width - imageDown.getWidth(), (Game.height >> 1) - 14,
                    0);

            drawHeading(3, (Game.width >> 1) - (labelRenderer.textWidth(3) >> 1) - 13,
                    22);
            labelRenderer.drawText(3, (Game.width >> 1) - ((headingStrip.getWidth() >> 1)
                    + (labelRenderer.textWidth(3) >> 1) - 6), 19);

            // Three rows with labels 22..24, each with the bar image at half width, 20 pixels
            // apart.
            for (int i = 0; i < 3; i++) {
                itemRenderer.drawText(22 + i, 10, (Game.height >> 2) + i * 20);
                graphics.drawImage(carProperties, (Game.width >> 1), (Game.height >> 2) + (i * 20) + 5,
                        0);
            }

            graphics.setColor(0xFF0000);
            // Fixed bar lengths per car for the three rows: car 1 is 25/25/25, car 2 is 75/50/25,
            // car 3 is 50/75/75, car 4 is 100/75/100.
            switch(carNumber) {
            case 1:
                for(int j = 0; j< 3; j++)
                    graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) +  j * 20 + 6, 25, 4);
                break;
                
            case 2:
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 6, 75, 4);
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 20 + 6, 50, 4);
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 40 + 6, 25, 4);
                break;
                
            case 3:
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 6, 50, 4);
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 20 + 6, 75, 4);
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 40 + 6, 75, 4);
                break;
                
            case 4:
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 6, 100, 4);
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 20 + 6, 75, 4);
                graphics.fillRect((Game.width >> 1) + 1, (Game.height >> 2) + 40 + 6, 100, 4);
                break;
            }
            
            // Uses the same test as update: OK appears only when the car can be confirmed, and
            // otherwise the lock is shown.
            if(!Game.timeTrial) {
                if(!((carNumber > SaveData.unlockedCars))){
                    graphics.drawImage(stripImage, Game.width - stripImage.getWidth(), 
                            Game.height - stripImage.getHeight(), 0);
                    graphics.drawImage(okImage, Game.width - okImage.getWidth() - 7, 
                            Game.height - okImage.getHeight() - 2, 0);
                } else
                    graphics.drawImage(lockImage, (Game.width >> 1) - (lockImage.getWidth() >> 1), 
                            (Game.height >> 1) + lockImage.getHeight(), 0);
            } else {
                // In time trial each car has a fixed track (1, 5, 10 or 11). It is set here every
                // frame, before update reads it on confirm.
                switch(carNumber) {
                case 1:
                    trackIndex = 1;
                    break;
                    
                case 2:
                    trackIndex = 5;
                    break;
                    
                case 3:
                    trackIndex = 10;
                    break;
                    
                case 4:
                    trackIndex = 11;
                    break;
                }
                
                graphics.drawImage(stripImage, Game.width - stripImage.getWidth(), 
                        Game.height - stripImage.getHeight(), 0);
                graphics.drawImage(okImage, Game.width - okImage.getWidth() - 7, 
                        Game.height - okImage.getHeight() - 2, 0);
            }
            
            break;
            
        case 7:
            drawHeading(4, (Game.width >> 1) - (labelRenderer.textWidth(4) >> 1) - 13,
                    22);
            labelRenderer.drawText(4, (Game.width >> 1) - ((headingStrip.getWidth() >> 1)
                    + (labelRenderer.textWidth(4) >> 1) - 6), 19);
            
            graphics.setColor(0, 255, 0);
            
            if(!Game.timeTrial) {
                // Frame around the three thumbnails, twice a thumbnail's width, starting at y 74.
                graphics.drawRect((Game.width >> 1) - (trackImages[0].getWidth() - 1), 74, trackImages[0].getWidth() * 2 + 1, trackImages[0].getHeight() + 1);
                
                graphics.drawRegion(imageDown, 0, 0, imageDown.getWidth(), imageDown.getHeight(),
                        Sprite.TRANS_ROT180, 0, (Game.height >> 1) - 14, 0);
                graphics.drawImage(imageDown, Game.width - imageDown.getWidth(), (Game.height >> 1) - 14,
                        0);
            
                // Neighbour thumbnails are drawn first. wrapIndex keeps them in 1..12, and minus 1
                // turns a track number into an array index. For track 1 they are trackImages[11]
                // on the left and [1] on the right.
                graphics.drawImage(trackImages[wrapIndex(trackIndex - 1) - 1], (Game.width >> 1) - (trackImages[0].getWidth() - 2), 75, 0);
                graphics.drawImage(trackImages[wrapIndex(trackIndex + 1) - 1], (Game.width >> 1) , 75, 0);
            
                // The current track is drawn last, near the centre, over both neighbours.
                // trackTrans is then laid on top at the left neighbour's position.
                graphics.drawImage(trackImages[wrapIndex(trackIndex) - 1], (Game.width >> 1) - (trackImages[0].getWidth() >> 1) + 2, 75, 0);
                graphics.drawImage(trackTrans, (Game.width >> 1) - (trackImages[0].getWidth() - 2), 75, 0);
            
                // trackIndex must be within 1..12 here. A cup value outside 0..3 draws no
                // cup.
                if(SaveData.cups[trackIndex - 1] == 0)
                    graphics.drawImage(cupImage, (Game.width >> 1) -  24, (Game.height >> 1) + (Game.height >> 3) + 20, 0);
                else if(SaveData.cups[trackIndex - 1] == 1)
                    graphics.drawImage(silverCup, (Game.width >> 1) -  24, (Game.height >> 1) + (Game.height >> 3) + 20, 0);
                else if(SaveData.cups[trackIndex - 1] == 2)
                    graphics.drawImage(bronzeCup, (Game.width >> 1) -  24, (Game.height >> 1) + (Game.height >> 3) + 20, 0);
                else if(SaveData.cups[trackIndex - 1] == 3)
                    graphics.drawImage(goldCup, (Game.width >> 1) -  24, (Game.height >> 1) + (Game.height >> 3) + 20, 0);
                
                // Uses the same lock test as update for this state: OK or lock, never both.
                if(!(trackIndex > (SaveData.unlockedTracks))){
                    graphics.drawImage(stripImage, Game.width - stripImage.getWidth(), 
                            Game.height - stripImage.getHeight(), 0);
                    graphics.drawImage(okImage, Game.width - okImage.getWidth() - 7, 
                            Game.height - okImage.getHeight() - 2, 0);
                } else
                    graphics.drawImage(lockImage, (Game.width >> 1) - (lockImage.getWidth() >> 1), 
                            120, 0);
            }
            
            break;
            
        case 8:
            drawHeading(5, (Game.width >> 1) - (labelRenderer.textWidth(5) >> 1) - 13,
                    22);
            labelRenderer.drawText(5, (Game.width >> 1) - ((headingStrip.getWidth() >> 1)
                    + (labelRenderer.textWidth(5) >> 1) - 6), 19);
            
            break;
            
        case 9:
            drawHeading(7, (Game.width >> 1) - (labelRenderer.textWidth(7) >> 1) - 13, 22);

            // Tracks 4, 5, 6, 8, 10 and 12 show text 47 and three numbers. The others show text 46
            // and one time. The same split gives nextScreen 4 or 3 in applyTrack.
            if (trackIndex != 1 && trackIndex != 2 && trackIndex != 3 && trackIndex != 7
                    && trackIndex != 9 && trackIndex != 11) {
                drawHeading(8, (Game.width >> 1) - (labelRenderer.textWidth(8) >> 1) - 13, 22);
                labelRenderer.drawText(8, (Game.width >> 1) - ((headingStrip.getWidth() >> 1)
                        + (labelRenderer.textWidth(8) >> 1) - 6), 19);

                itemRenderer.drawScrollText(47, Game.width >> 4, (Game.height >> 2) + 20,
                        Game.height - (Game.height >> 3), sliderPos);
                // Numbers sit 54, 36 and 18 pixels above the bottom of the description, one
                // 18-pixel row each.
                int descriptionHeight = itemRenderer.textHeight(47, Game.width >> 4);

                switch (trackIndex) {
                case 4:
                    itemRenderer.drawNumber(37000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 54));
                    itemRenderer.drawNumber(29000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 36));
                    itemRenderer.drawNumber(50000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                    break;

                case 5:
                    itemRenderer.drawNumber(32000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 54));
                    itemRenderer.drawNumber(40000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 36));
                    itemRenderer.drawNumber(56000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                    break;

                case 6:
                    itemRenderer.drawNumber(27000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 54));
                    itemRenderer.drawNumber(40000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 36));
                    itemRenderer.drawNumber(33000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                    break;

                case 8:
                    itemRenderer.drawNumber(37000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 54));
                    itemRenderer.drawNumber(29000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 36));
                    itemRenderer.drawNumber(50000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                    break;

                case 10:
                    itemRenderer.drawNumber(32000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 54));
                    itemRenderer.drawNumber(40000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 36));
                    itemRenderer.drawNumber(59000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                    break;

                case 12:
                    itemRenderer.drawNumber(33000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 54));
                    itemRenderer.drawNumber(32000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 36));
                    itemRenderer.drawNumber(42000, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                    break;
                }

                // Ends case 9 here, so the other branch's heading, text and time below are
                // skipped.
                break;
            }

            labelRenderer.drawText(7, (Game.width >> 1) - ((headingStrip.getWidth() >> 1)
                    + (labelRenderer.textWidth(7) >> 1) - 6), 19);

            itemRenderer.drawScrollText(46, Game.width >> 4, (Game.height >> 2) + 20,
                    Game.height - (Game.height >> 3), sliderPos);
            // The one time is placed 18 pixels above the bottom of this description.
            int descriptionHeight = itemRenderer.textHeight(46, Game.width >> 4);

            switch (trackIndex) {
            case 1:
                itemRenderer.drawTime(1, 33, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                break;

            case 2:
                itemRenderer.drawTime(1, 44, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                break;

            case 3:
                itemRenderer.drawTime(1, 52, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                break;

            case 7:
                itemRenderer.drawTime(1, 33, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                break;

            case 9:
                itemRenderer.drawTime(1, 51, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                break;

            case 11:
                itemRenderer.drawTime(1, 42, Game.width - (Game.width >> 2), (Game.height >> 2) + 20 + (descriptionHeight - 18));
                break;
            }
            
            break;

        }

        // Every state but 0 shows the back icon in the lower left.
        if(currentState != 0) {
            graphics.drawRegion(stripImage, 0, 0, stripImage.getWidth(), stripImage.getHeight(), Sprite.TRANS_MIRROR,
                (Game.width >> 2) - stripImage.getWidth() - 20, Game.height - stripImage.getHeight(), 0);
            graphics.drawImage(imageBack, 7, Game.height - (stripImage.getHeight() >> 1) -
                                (imageBack.getHeight() >> 1), 0);
        }
      
        // States 0, 1, 5, 8 and 9 always show OK. States 6 and 7 draw it themselves only when the
        // choice is unlocked, and 2, 3 and 4 show none.
        if(currentState != 2 && currentState != 3 && currentState != 4
                && currentState != 6 && currentState != 7) {
            graphics.drawImage(stripImage, Game.width - stripImage.getWidth(), 
                    Game.height - stripImage.getHeight(), 0);
            graphics.drawImage(okImage, Game.width - okImage.getWidth() - 7, 
                    Game.height - okImage.getHeight() - 2, 0);
        }
    }

    @Override
    public final void load() {
        background.setImage(null);
        
        frameCounter = 0;
        
        // Six slots, the largest itemCount any state sets.
        itemX = new int[6];
        itemY = new int[6];
        itemIds = new int[6];

        // Resumes the saved state by making it pending, so the first update lays out its rows.
        if (currentState == 0) {
            itemCount = 6;
            pendingState = 0;
        } else if(currentState == 1) {
            itemCount = 2;
            pendingState = 1;
        } else if(currentState == 6) {
            itemCount = 0;
            pendingState = 6;
        } else if(currentState == 7) {
            itemCount = 0;
            pendingState = 7;
        }
        
        selection = 0;
        
        float yRotations[] = { 0.0f, 0.0f, 0.0f, 0.0f };
        unlocked = new boolean[]{true, true, true, true};
        float[] zRotations = new float[]{ 130f, 30f, (360f - 60f) ,  (360f - 150f)};
        // Car choice always restarts at car 1.
        carNumber = 1;
        // In a normal race, track choice starts at the highest track SaveData.unlockedTracks allows.
        trackIndex = SaveData.unlockedTracks;
        
        // Fresh identity transforms, so each car starts unrotated after every load.
        carTransforms = new Transform[4];
        
        for (int i = 0; i < carTransforms.length; i++)
            carTransforms[i] = new Transform();

        // The camera sits at (0, 15, 30) and is aimed at the point (0, 10, 0) with +Y up.
        camera.setTranslation(0, 15F, 30);
        camera.lookAt(camera.get(3), camera.get(7), camera.get(11), 0, 10, 0, 0, 1, 0);
        
        // A failed load stops the rest of this block and is only printed. Fields after it keep
        // their earlier values.
        try {
            imageBack = Image.createImage("/7s_back.png");
            imageDown = Image.createImage("/7s_down.png");
            stripStart = Image.createImage("/7s_Strip1.png");
            stripMiddle = Image.createImage("/7s_Strip2.png");
            stripImage = Image.createImage("/7s_Strip.png");

            headingStrip = Image.createImage("/7s_HeadingStrip.png");
            headingStripMiddle = Image.createImage("/7s_HeadingStrip1.png");
            carProperties = Image.createImage("/7s_carProperties.png");

            menuBackground = Image.createImage("/7s_MenuBG.png");
            
            trackTrans = Image.createImage("/trackTrans.png");
            
            okImage = Image.createImage("/7s_ok.png");
            
            goldCup = Image.createImage("/7s_GoldCup.png");
            silverCup = Image.createImage("/7s_SilverCup.png");
            bronzeCup = Image.createImage("/7s_BronzeCup.png");
            cupImage = Image.createImage("/7s_Cup.png");
            
            trackImages = new Image[12];
            
            // File trackImg_n fills slot n - 1, which matches the trackIndex - 1 lookups in
            // render.
            for(int i = 0; i < trackImages.length; i++)
                trackImages[i] = Image.createImage("/tracks/trackImg_" + (i + 1) + ".png");

            if (carGroups == null) {
                carGroups = new Group[4];
                carGroups[0] = (Group) ResourceLoader.load("/car1.m3g");
                carGroups[1] = (Group) ResourceLoader.load("/car2.m3g");
                carGroups[2] = (Group) ResourceLoader.load("/car3.m3g");
                carGroups[3] = (Group) ResourceLoader.load("/car4.m3g");
            }
            
            lockImage = Image.createImage("/7s_lock.png");
            
            garageImage = Image.createImage("/7s_Garrage.png");
            
            // renderCar depends on this to keep the 2D garage behind the car when graphics3D
            // clears.
            background.setColorClearEnable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            
        }
        
        // When options report a change while upgrades are on, the amount is reset to 100 and the
        // flag cleared before refresh.
        if(Upgrades.active) {
            if(Game.options.changed) {
                Upgrades.amount = 100;
                Game.options.changed = false;
            }
            
            Game.options.refresh();
        }
    }

    /**
     * Drops the image and model references. load reloads all of them, so render must not run
     * between unload and the next load.
     */
    @Override
    public final void unload() {
        imageDown = null;
        imageBack = null;

        if (carGroups != null)
            carGroups = null;

        if (carTransforms != null)
            carTransforms = null;

        stripImage = null;
        stripStart = null;
        stripMiddle = null;

        headingStrip = null;
        headingStripMiddle = null;

        carProperties = null;
        menuBackground = null;
        background.setImage(null);
        
        trackImages = null;
        trackTrans = null;
        
        okImage = null;
        
        goldCup = null;
        silverCup = null;
        bronzeCup = null;
        cupImage = null;
        
        garageImage = null;
    }
    
    /**
     * Tracks 1 to 6 are timed and tracks 7 to 12 are not. nextScreen is 3 or 4, matching the two
     * kinds of track text drawn in state 9.
     */
    private void applyTrack() {
        Game.currentTrack = trackIndex;
        
        // Each track sets its own raceMode. A trackIndex outside 1..12 still sets currentTrack but
        // leaves raceMode, nextScreen and timed unchanged.
        switch(trackIndex) {
        case 1:
            Game.raceMode = 0;
            Game.nextScreen = 3;
            Game.timed = true;
            break;
            
        case 2:
            Game.raceMode = 4;
            Game.nextScreen = 3;
            Game.timed = true;
            break;
            
        case 3:
            Game.raceMode = 1;
            Game.nextScreen = 3;
            Game.timed = true;
            break;
            
        case 4:
            Game.raceMode = 3;
            Game.nextScreen = 4;
            Game.timed = true;
            break;
            
        case 5:
            Game.raceMode = 2;
            Game.nextScreen = 4;
            Game.timed = true;
            break;
            
        case 6:
            Game.raceMode = 5;
            Game.nextScreen = 4;
            Game.timed = true;
            break;
            
        case 7:
            Game.raceMode = 7;
            Game.nextScreen = 3;
            Game.timed = false;
            break;
            
        case 8:
            Game.raceMode = 10;
            Game.nextScreen = 4;
            Game.timed = false;
            break;
            
        case 9:
            Game.raceMode = 6;
            Game.nextScreen = 3;
            Game.timed = false;
            break;
            
        case 10:
            Game.raceMode = 9;
            Game.nextScreen = 4;
            Game.timed = false;
            break;
            
        case 11:
            Game.raceMode = 11;
            Game.nextScreen = 3;
            Game.timed = false;
            break;
            
        case 12:
            Game.raceMode = 8;
            Game.nextScreen = 4;
            Game.timed = false;
            break;
        }
    }
    
    /**
     * Corrects only a value one step out of range, as callers pass trackIndex ± 1 with trackIndex
     * in 1..12: 0 becomes 12, 13 becomes 1, and any other value is returned unchanged.
     */
    private static int wrapIndex(int index) {
        if (index < 1)
            index = 12;
        else if (index > 12)
            index = 1;

        return index;
    }
}
