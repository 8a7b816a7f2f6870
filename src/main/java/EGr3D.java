/*
 * Builds and drives a static M3G scene that is drawn onto the 2D graphics held by EGr2D. Shared
 * images and appearances are loaded once by init, then each level calls loadWorld for a fresh
 * World and background before loadObjects, loadNpc, loadSprites and loadCamera fill it. Level
 * objects live in gGroup, indexed by their position in the id array given to loadObjects, and the
 * object methods show, hide, move and rotate them by that index; sprites, the NPC group, the
 * camera group and an optional sky box group are handled the same way. Each render binds the 2D
 * target, steps sprite frame animations and particles, draws the world, releases the target and
 * then draws the text effect on top. clear drops the per-level scene so the next level can rebuild
 * it.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public class EGr3D {

    // 3D graphics
    private static Graphics3D gGraphics;
    
    // images and textures
    private static Image2D[] gImage;
    /**
     * Number of texture files found by loadImages; files are numbered consecutively from 01, and
     * counting stops at the first missing number.
     */
    private static int gImageCount;
    
    // world
    private static Background gBackGround;
    /**
     * Root of the scene that render draws; recreated by loadWorld and needed by the methods that
     * add nodes to the world.
     */
    private static World gWorld;
    
    // appearance
    private static Appearance[] gAppearance;

    // text effect
    public static boolean gOnText;
    /**
     * Pixel width of gEfText, measured once in initTextEffect.
     */
    private static int gEfTextW;
    /**
     * Extra spacing between text entries of the effect; starts positive, shrinks by 3 toward zero,
     * may dip below zero and then climbs back by 1.
     */
    private static int gEfTextInterchar;
    private static short[] gEfText;
    /**
     * Phase of the text effect: 1 while spacing shrinks, -1 while it climbs back from below zero,
     * 0 while the text holds before it is hidden.
     */
    private static byte gEfTextState;
    /**
     * Time in milliseconds after which the text effect may take its next step; initTextEffect sets
     * it to 0 so the first render steps at once.
     */
    private static long gEfTime = -1;

    // sprites
    private static Sprite3D[] gSprite;
    
    // main objects
    private static Group[] gGroup;
    
    // animations
    private static int[] gUpdatable;
    /**
     * Per animated sprite, the time in milliseconds at which updateAnim advances its next frame;
     * parallel to the triples in gUpdatable.
     */
    private static long[] gUpdateTime;
    /**
     * Number of triples in gUpdatable; zero makes updateAnim return at once.
     */
    private static int gUpdateCount;
    /**
     * Crop animation track shared by the sprites built for object id 47; created once and reused
     * until clear drops it.
     */
    private static AnimationTrack gAnimTrack = null;
    /**
     * Controller of gAnimTrack; its active interval spans the whole keyframe sequence.
     */
    private static AnimationController gAnimContr = null;
    
    // camera
    private static Camera gCamera;
    /**
     * Parent node that carries the camera and any sprites added with addCameraSprite, so moving or
     * rotating it moves them together.
     */
    private static Group gCameraGroup;
    /**
     * Last absolute camera position given to setCameraTranslation; setCameraReset returns the
     * camera group here.
     */
    private static float[] gCameraPos;
    /**
     * Vertical field of view in degrees given to setCameraPerspective; setCameraSpriteTranslate
     * derives its pixel-to-unit scaling from it.
     */
    private static float gCameraFov;
    /**
     * Index in gGroup of the sky box group that follows the camera; -1 means none.
     */
    private static int gSkyBoxId = -1;
    /**
     * Vertical offset kept between the camera and the sky box group.
     */
    private static float gSkyBoxYOffset = 0;

    // npc
    private static Group gNpcGroup;
    /**
     * NPC meshes in the order of EData.NPC_LOAD after its first entry; gNpcMeshId holds their user
     * ids at the same indices.
     */
    private static Mesh[] gNpcMesh;
    private static int[] gNpcMeshId;
    /**
     * NPC texture built by initNpc and shared by meshes with ids 1 to 12; null until then and
     * again after clear.
     */
    private static Texture2D gNpcTexture = null;
    /**
     * Light moved from the NPC file into the NPC group; loadNpc sets its intensity to 0 and
     * getNpcLightPos reads its world position.
     */
    private static Light gNpcLight;
    
    // particles
    private static Sprite3D[] gPartSprite;
    /**
     * Particle set id; -1 means no particles, which keeps render from calling updateParticles.
     */
    private static int gPartCurrent = -1;
    private static int gPartCount;
    /**
     * Index in gGroup of the group the particle sprites hang from; particles move only while that
     * group renders.
     */
    private static int gPartObject = -1;
    /**
     * gPartPosStart is the common origin of the particles; gPartSpeedMax holds x, y, z speed
     * limits per particle, of which initParticle reads only entry 1.
     */
    private static float[] gPartPosStart, gPartSpeedMax;
    /**
     * Position and speed per particle, stored as x, y, z triples at index 3 * particle.
     */
    private static float[] gPartPos, gPartSpeed;

    /**
     * Must run before any level is loaded; loadAppearances puts textures from gImage on the first
     * six appearances, so loadImages has to come first.
     */
    public static final void init() {
        gGraphics = Graphics3D.getInstance();
        loadImages();
        loadAppearances();
    }

    /**
     * Drops the per-level scene references so they can be collected; gImage, gAppearance and
     * gGraphics are left as init set them.
     */
    public static final void clear() {
        try {
            gWorld = null;
            gBackGround = null;
            gCamera = null;
            gCameraGroup = null;
            // -1 keeps setCameraTranslation and setCameraTranslate from indexing gGroup, which is
            // nulled on the next line.
            gSkyBoxId = -1;
            gGroup = null;
            gNpcGroup = null;
            gNpcLight = null;
            // A null texture makes the next initNpc load its type's texture again.
            gNpcTexture = null;
            gAnimTrack = null;
            gAnimContr = null;
            gPartCount = -1;
            // Resetting this to -1 stops render from calling updateParticles on the dropped
            // sprites.
            gPartCurrent = -1;
            gPartSprite = null;
            System.gc();
            Thread.yield();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws one frame into EGr2D.gGraphics. inited records whether bindTarget succeeded, so
     * releaseTarget runs only on a bound target even when a later step throws. The text effect is
     * drawn in the finally block only after the 3D target is released, so its 2D output lands over
     * the 3D image.
     */
    public static final void render() {
        boolean inited = false;
        try {
            gGraphics.bindTarget(EGr2D.gGraphics);
            inited = true;
            // Frames and particles advance before the world is drawn, so this frame already shows
            // their new state.
            updateAnim();
            if (isParticlesInited()) {
                updateParticles();
            }
            // Clears with the level background set in loadWorld.
            gGraphics.clear(gBackGround);
            gGraphics.render(gWorld);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inited) {
                gGraphics.releaseTarget();
                updateEffect();
            }
        }
    }
    
    /**
     * Releases the 3D target for callers that bound it outside render; render releases its own
     * binding.
     */
    public static final void release() {
        gGraphics.releaseTarget();
    }

    /**
     * Steps the frame animations of sprites registered by updateGroup for object id 47. Each entry
     * is a triple in gUpdatable; once its time in gUpdateTime has passed, the frame index advances
     * and wraps to 0 after the last frame listed in spriteAnimData for the entry's anim id, and
     * the owning group is animated at frame * EData.ANIM_DELAY. Example: with 4 frames, frame 3
     * wraps to 0 and the group is animated at time 0.
     */
    private static final void updateAnim() {
        // 0 - sprite anim id, 1 - sprite frame id, 2 - group id
        if (gUpdateCount == 0) {
            return;
        }
        for (int i = 0; i < gUpdateCount; i++) {
            int i3 = i * 3;
            int j = gUpdatable[i3 + 2];
            // Each entry runs on its own clock, so sprites started at random frames stay out of
            // step with each other.
            if (gUpdateTime[i] < System.currentTimeMillis()) {
                int k = gUpdatable[i3];
                if (gUpdatable[i3 + 1] < EData.spriteAnimData[k][EData.ANIM_COUNT] - 1) {
                    gUpdatable[i3 + 1]++;
                } else {
                    gUpdatable[i3 + 1] = 0;
                }
                // Keyframe i sits at time i * ANIM_DELAY in updateGroup, so this time lands
                // exactly on the chosen frame.
                k = gUpdatable[i3 + 1] * EData.ANIM_DELAY;
                gGroup[j].animate(k);
                // At most one frame per ANIM_DELAY milliseconds, however often render runs.
                gUpdateTime[i] = System.currentTimeMillis() + EData.ANIM_DELAY;
            }
        }
    }
    
    /**
     * Starts the text effect with text textId1, followed by textId2 unless it is -1. The starting
     * spacing spreads the leftover width over the text entries: with EData.w 240, text width 120
     * and 10 entries it is (240 - 120) / 10 = 12.
     */
    public static final void initTextEffect(int textId1, int textId2) {
        gEfText = EGr2D.getText(EData.gameLang, textId1);
        if (textId2 != -1) {
            gEfText = EUtill.arrConcat(gEfText, EGr2D.getText(EData.gameLang, textId2));
        }
        gEfTextW = EGr2D.getTextWidth(gEfText);
        int lineCount = gEfText.length;
        gEfTextInterchar = (EData.w - gEfTextW) / lineCount;
        gEfTime = 0;
        gEfTextState = 1;
        gOnText = true;
    }
    
    /**
     * Draws the text at EData.w2, EData.h2 / 2 and advances its spacing at most once per time
     * step. Spacing drops by 3 every 30 ms while positive; reaching 0 while still shrinking, it
     * drops to -3 at once, then climbs by 1 every 60 ms; back at 0 from below it holds for 450 ms,
     * then gOnText turns off. Start 12 runs 12, 9, 6, 3, 0, -3, -2, -1, 0, hold, hidden; start 7
     * overshoots instead: 7, 4, 1, -2, -1, 0, hold, hidden.
     */
    public static final void renderTextEffect() {
        if (gOnText) {
            EGr2D.renderTextLine(gEfText, EData.w2, EData.h2 / 2, gEfTextInterchar, EGr2D.ANCHOR_TXT_CENTER);
            if (gEfTime < System.currentTimeMillis()) {
                if (gEfTextInterchar > 0) {
                    gEfTextState = 1;
                    gEfTextInterchar -= 3;
                    gEfTime = System.currentTimeMillis() + 30;
                } else if (gEfTextInterchar < 0) {
                    gEfTextState = -1;
                    gEfTextInterchar++;
                    gEfTime = System.currentTimeMillis() + 60;
                } else {
                    if (gEfTextState == 0) {
                        gOnText = false;
                    } else if (gEfTextState == -1) {
                        gEfTextState = 0;
                        gEfTime = System.currentTimeMillis() + 450;
                    } else if (gEfTextState == 1) {
                        // gEfTime is not advanced here, so the next call takes the negative branch
                        // straight away.
                        gEfTextInterchar -= 3;
                    }
                }
            }
        }
    }
    
    /**
     * Runs from render only after the 3D target is released.
     */
    private static final void updateEffect() {
        renderTextEffect();
    }
    
    /**
     * Reads resource resId fully into memory and loads it as M3G data with EData.JSR_IDENTIFIER
     * placed before the bytes. Returns the first World among the loaded roots, or null when
     * reading or loading throws; if no World is present the scan runs off the end of the array,
     * which the same catch handles.
     */
    public static final World getWorld(String resId) {
        World world = null;
        try {
            // get resource
            EIo.initRead(resId);
            byte[] b = new byte[EIo.getInputSize()];
            EIo.read(b);
            EIo.closeRead();
            
            // load world
            Object3D[] object3dArray = Loader.load(EUtill.arrConcat(EData.JSR_IDENTIFIER, b), 0);
            int i = 0;
            while (!(object3dArray[i] instanceof World)) {
                i++;
            }
            world = (World) object3dArray[i];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return world;
    }
    
    /**
     * Starts a new level scene: lights held by gGraphics are reset, and a new World gets one
     * ambient light of lightColor and a background of bgColor. The object, sprite, camera and NPC
     * methods add to this World, so this must run before them.
     */
    public static final void loadWorld(int bgColor, int lightColor) {
        // reset lights
        gGraphics.resetLights();
        
        // add light to scene
        Light light = new Light();
        light.setColor(lightColor);
        light.setIntensity(5.0f);
        light.setMode(Light.AMBIENT);
        gBackGround = new Background();
        gBackGround.setColor(bgColor);
        gWorld = new World();
        gWorld.addChild(light);
        gWorld.setBackground(gBackGround);
    }
    
    /**
     * Takes the first submesh appearance of each mesh with user id 1 to EData.APPEARANCE_COUNT in
     * the appearances file and stores it at index id - 1. A failing entry is printed and left null
     * while the rest still load. Meshes later share these objects, so a change to one, as
     * updateGroup makes to index 4, shows on each mesh using it.
     */
    public static final void loadAppearances() {
        // get resource
        World world = getWorld(EData.FILE_APPEARANCES);
        // get appearances
        gAppearance = new Appearance[EData.APPEARANCE_COUNT];
        for (int i = 0; i < EData.APPEARANCE_COUNT; i++) {
            try {
                gAppearance[i] = ((Mesh) world.find(i + 1)).getAppearance(0);
                // Appearances 0 to 5 get textures from the first six images in order; with fewer
                // images the entry throws and is caught.
                if (i < 6) {
                    gAppearance[i].setTexture(0, new Texture2D(gImage[i]));
                }
                switch (i) {
                // Appearance 4 gets its color from emission alone, white here; layer -1 sorts it
                // before nodes on the default layer 0.
                case 4:
                    gAppearance[i].getMaterial().setColor(Material.AMBIENT, 0);
                    gAppearance[i].getMaterial().setColor(Material.DIFFUSE, 0xFF000000);
                    gAppearance[i].getMaterial().setColor(Material.EMISSIVE, 0xFFFFFF);
                    gAppearance[i].getMaterial().setColor(Material.SPECULAR, 0);
                    gAppearance[i].setLayer(-1);
                    break;
                case 5:
                    // Appearance 5 is used by the sprites attached to ids 20 to 23; with blending
                    // ALPHA and threshold 1.0 only fully opaque pixels pass the alpha test.
                    gAppearance[i].getCompositingMode().setBlending(CompositingMode.ALPHA);
                    gAppearance[i].getCompositingMode().setAlphaThreshold(1.0f);
                    break;
                case 7:
                    // Appearance 7 is used by the particle sprites.
                    gAppearance[i].getCompositingMode().setBlending(CompositingMode.ALPHA);
                    break;
                default:
                    break;
                } // switch
            } catch (Exception e) {
                e.printStackTrace();
            } // try-catch
        } // for (int i ...;
    }
    
    /**
     * Counts texture files named EData.FILE_TEXTURE plus a number padded to two digits, from 01
     * upward, stopping at the first missing number, then loads each into gImage at index number -
     * 1. With files 01 to 12 present and 13 absent, gImageCount is 12. An image that fails to load
     * leaves null at its index while the others still load.
     */
    public static final void loadImages() {        
        // get image count
        gImageCount = 0;
        StringBuffer strBuf = new StringBuffer(EData.FILE_TEXTURE);
        int strBufStartLen = EData.FILE_TEXTURE.length();
        // file numbers have at least two digits
        strBuf.append("0");
        strBuf.append(String.valueOf(gImageCount + 1));
        while (EIo.fileExist(strBuf.toString())) {
            gImageCount++;
            // return to original string for next symbols
            strBuf.setLength(strBufStartLen);
            // gImageCount + 1 is the next number to probe; only numbers 1 to 9 take the padding
            // zero, so 10 is appended as is.
            if (gImageCount < 9) {
                strBuf.append("0");
            }
            strBuf.append(String.valueOf(gImageCount + 1));
        }
        gImage = new Image2D[gImageCount];
        
        // read images
        for (int i = 0; i < gImageCount; i++) {
            try {
                // get real resource path from file name 
                strBuf.setLength(strBufStartLen);
                if (i < 9) {
                    strBuf.append("0");
                }
                strBuf.append(String.valueOf(i + 1));
                
                Image image = EGr2D.getImage(strBuf.toString());
                // get image format
                int mode = Image2D.RGB;
                // Indices 2, 5 and 9 keep their alpha channel; they feed the sprites of ids 20 to
                // 23, appearance 5's texture and the particles.
                if (i == 2 || i == 9 || i == 5) {
                    // with alpha
                    mode = Image2D.RGBA;
                }
                gImage[i] = new Image2D(mode, image);
            } catch (Exception e) {
                e.printStackTrace();
                gImage[i] = null;
            }
        }
    }
    
    /**
     * Builds one hidden Group per entry of objIdsData: the entry's position becomes its index in
     * gGroup and its value is an object id. Each pass of the outer loop collects the entries whose
     * object lives in the current file, loads them with one getWorld call, and queues files not
     * seen yet. Example: entries in files A, B, A give a pass over A with positions 0 and 2, then
     * a pass over B with position 1, after which all 3 are read. Also empties the animated sprite
     * list that updateGroup refills.
     */
    public static final void loadObjects(byte[] objIdsData) {
        int objReadCount = 0;
        int objCount = objIdsData.length;
        gGroup = new Group[objCount];
        
        // animations
        gUpdatable = new int[0];
        gUpdateTime = new long[0];
        gUpdateCount = 0;
        
        try {
            // find unique and init group
            int objFileId;
            
            // Files queued for loading, in order of first appearance; the first entry's file
            // starts the queue.
            int[] objFileIdUnique = new int[1];
            objFileIdUnique[0] = EData.getObjFile(objIdsData[0]);
            int objFileIdUniqueIndex = 0;
            
            // collect objects ids of one file
            boolean end = false;
            while (!end) {
                end = true;
                
                int[] objIdsOfFile = new int[0];
                // Matches are stored flat as group index, then object id.
                for (int i = 0; i < objCount; i++) {                 // [group id, obj id, group id, obj id, ...]
                    objFileId = EData.getObjFile(objIdsData[i]);
                    if (objFileId == objFileIdUnique[objFileIdUniqueIndex]) {
                        objIdsOfFile = EUtill.arrElemAdd(objIdsOfFile, i);             // group id
                        objIdsOfFile = EUtill.arrElemAdd(objIdsOfFile, objIdsData[i]); // obj id
                        end = false;
                        objReadCount++;
                    } else {
                        if (!EUtill.arrContainsElem(objFileIdUnique, objFileId)) {
                            // unique load file id
                            objFileIdUnique = EUtill.arrElemAdd(objFileIdUnique, objFileId);
                        }
                    } // if obj file not unique for init
                } // for (ini i ...;
                // A pass that matches nothing leaves end true and stops the loop.
                if (!end) {
                    loadObjectsFromFile(objIdsOfFile, EData.OBJ_FILES[objFileIdUnique[objFileIdUniqueIndex]]);
                    objFileIdUniqueIndex++;
                    // Stops as soon as every entry has been read, without a further pass.
                    if (objReadCount == objIdsData.length) {
                        end = true;
                    }
                }
            } // while (ends);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * objIds holds pairs of group index and object id, all from resource. Each object is found by
     * the user id from EData.getObjUid, detached from the loaded World and placed alone in a new
     * Group at its group index, hidden until addObject. Meshes get their appearances and extras
     * from updateGroup; lights are moved as they are; other node types leave the group empty.
     */
    private static final void loadObjectsFromFile(int[] objIds, String resource) {
        World world = EGr3D.getWorld(resource);
        // loads objects
        int arrLen = objIds.length / 2;
        Object3D[] o3d = new Object3D[arrLen];
        for (int i = 0; i < arrLen; i++) {
            int k = i * 2 + 1;               // [group id, obj id]
            int objUid = EData.getObjUid(objIds[k]);
            // The same user id in consecutive pairs gets a copy of the previous object, because
            // find would return the one node again and an M3G node can have only one parent.
            if (i > 0 && objUid == EData.getObjUid(objIds[k - 2])) {
                // duplicate
                o3d[i] = o3d[i - 1].duplicate();
            } else {
                o3d[i] = world.find(objUid);
            }
        }
        // group
        for (int i = 0; i < arrLen; i++) {
            int k = i * 2 + 1;               // [group id, obj id]
            int groupId = objIds[k - 1];
            gGroup[groupId] = new Group();
            // if mesh
            if (o3d[i] instanceof Mesh) {
                Mesh mesh = (Mesh) o3d[i];
                // Detaching first lets the node be added to the new group.
                world.removeChild(mesh);
                mesh.setRenderingEnable(true);
                gGroup[groupId].addChild(mesh);
                updateGroup(objIds[k], groupId, mesh);
            } else // if light
                if (o3d[i] instanceof Light) {
                    Light light = (Light) o3d[i];
                    world.removeChild(light);
                    light.setRenderingEnable(true);
                    gGroup[groupId].addChild(light);
                }
            gGroup[groupId].setRenderingEnable(false);
        }
    }
    
    /**
     * Applies per-object setup to a freshly grouped mesh, chosen by object id. Most ids only
     * assign shared appearances to submeshes 0 and 1; ids 20 to 23 add three cropped sprites; 46
     * swaps the mesh for particles; 47 and 48 swap it for a sprite; 100 to 103 use appearance 4.
     * Ids without a case keep the appearances they were loaded with.
     */
    private static final void updateGroup(int objId, int groupId, Mesh mesh) {
        // sprite holder
        Sprite3D sprite[] = new Sprite3D[3];
        switch (objId) {
        case 1:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 2:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 3:
            mesh.setAppearance(0, gAppearance[2]);
            mesh.setAppearance(1, gAppearance[0]);
            break;
        case 4:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 5:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 6:
            mesh.setAppearance(0, gAppearance[0]);
            mesh.setAppearance(1, gAppearance[2]);
            break;
        case 7:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 8:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 9:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 10:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 11:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 12:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 13:
            mesh.setAppearance(0, gAppearance[0]);
            break;
        case 14:
            mesh.setAppearance(0, gAppearance[1]);
            break;
        case 15:
            mesh.setAppearance(0, gAppearance[1]);
            break;
        case 16:
            mesh.setAppearance(0, gAppearance[1]);
            break;
        case 17:
            mesh.setAppearance(0, gAppearance[1]);
            break;
        case 18:
            mesh.setAppearance(0, gAppearance[1]);
            break;
        case 19:
            mesh.setAppearance(0, gAppearance[2]);
            break;
        case 20:
            mesh.setAppearance(0, gAppearance[0]);
            // attached sprites
            sprite[0] = new Sprite3D(true, gImage[2], gAppearance[5]);
            int[] img = EData.spriteData[0];
            sprite[1] = (Sprite3D) sprite[0].duplicate();
            sprite[2] = (Sprite3D) sprite[0].duplicate();
            sprite[0].setCrop(img[0], img[1], img[2], img[3]);
            sprite[1].setCrop(img[0], img[1], img[2], img[3]);
            sprite[2].setCrop(img[0], img[1], img[2], img[3]);
            float s = 4.5f;
            float tx = 0.9f;
            float ty = 5.0f;
            float tz = -1.2f;
            sprite[0].setScale(s, s, s);
            sprite[0].setTranslation(tx, ty, tz);
            s = 3.0f;
            tx = 0.0f;
            ty = 6.7f;
            tz = 1.2f;
            sprite[1].setScale(s, s, s);
            sprite[1].setTranslation(tx, ty, tz);
            s = 2.0f;
            tx = -1.5f;
            ty = 6.7f;
            tz = 0.0f;
            sprite[2].setScale(s, s, s);
            sprite[2].setTranslation(tx, ty, tz);
            break;
        case 21:
            mesh.setAppearance(0, gAppearance[0]);
            // attached sprites
            sprite[0] = new Sprite3D(true, gImage[2], gAppearance[5]);
            img = EData.spriteData[1];
            sprite[1] = (Sprite3D) sprite[0].duplicate();
            sprite[2] = (Sprite3D) sprite[0].duplicate();
            sprite[0].setCrop(img[0], img[1], img[2], img[3]);
            sprite[1].setCrop(img[0], img[1], img[2], img[3]);
            sprite[2].setCrop(img[0], img[1], img[2], img[3]);
            s = 4.5f;
            tx = -1.5f;
            ty = 5.1f;
            tz = 0.0f;
            sprite[0].setScale(s, s, s);
            sprite[0].setTranslation(tx, ty, tz);
            s = 4.0f;
            tx = 0.8f;
            ty = 7.0f;
            tz = 2.0f;
            sprite[1].setScale(s, s, s);
            sprite[1].setTranslation(tx, ty, tz);
            s = 5.0f;
            tx = 1.0f;
            ty = 5.7f;
            tz = -0.6f;
            sprite[2].setScale(s, s, s);
            sprite[2].setTranslation(tx, ty, tz);
            break;
        case 22:
            mesh.setAppearance(0, gAppearance[0]);
            // attached sprites
            sprite[0] = new Sprite3D(true, gImage[2], gAppearance[5]);
            img = EData.spriteData[2];
            sprite[1] = (Sprite3D) sprite[0].duplicate();
            sprite[2] = (Sprite3D) sprite[0].duplicate();
            sprite[0].setCrop(img[0], img[1], img[2], img[3]);
            sprite[1].setCrop(img[0], img[1], img[2], img[3]);
            sprite[2].setCrop(img[0], img[1], img[2], img[3]);
            s = 6.0f;
            tx = 0.0f;
            ty = 6.0f;
            tz = 0.0f;
            sprite[0].setScale(s, s, s);
            sprite[0].setTranslation(tx, ty, tz);
            s = 5.0f;
            tx = 0.0f;
            ty = 9.0f;
            tz = 0.0f;
            sprite[1].setScale(s, s, s);
            sprite[1].setTranslation(tx, ty, tz);
            s = 4.0f;
            tx = 0.0f;
            ty = 12.0f;
            tz = 0.0f;
            sprite[2].setScale(s, s, s);
            sprite[2].setTranslation(tx, ty, tz);
            break;
        case 23:
            mesh.setAppearance(0, gAppearance[0]);
            // attached sprites
            sprite[0] = new Sprite3D(true, gImage[2], gAppearance[5]);
            img = EData.spriteData[3];
            sprite[1] = (Sprite3D) sprite[0].duplicate();
            sprite[2] = (Sprite3D) sprite[0].duplicate();
            sprite[0].setCrop(img[0], img[1], img[2], img[3]);
            sprite[1].setCrop(img[0], img[1], img[2], img[3]);
            sprite[2].setCrop(img[0], img[1], img[2], img[3]);
            s = 6.0f;
            tx = 0.0f;
            ty = 6.0f;
            tz = 0.0f;
            sprite[0].setScale(s, s, s);
            sprite[0].setTranslation(tx, ty, tz);
            s = 5.0f;
            tx = 0.0f;
            ty = 9.0f;
            tz = 0.0f;
            sprite[1].setScale(s, s, s);
            sprite[1].setTranslation(tx, ty, tz);
            s = 4.0f;
            tx = 0.0f;
            ty = 12.0f;
            tz = 0.0f;
            sprite[2].setScale(s, s, s);
            sprite[2].setTranslation(tx, ty, tz);
            break;
                case 24:
                    mesh.setAppearance(0, gAppearance[1]);
                    break;
                case 25:
                    mesh.setAppearance(0, gAppearance[1]);
                    break;
                case 26:
                    mesh.setAppearance(0, gAppearance[1]);
                    break;
                case 27:
                    mesh.setAppearance(0, gAppearance[1]);
                    break;
                case 28:
                    mesh.setAppearance(0, gAppearance[0]);
                    break;
                case 29:
                    mesh.setAppearance(0, gAppearance[3]);
                    break;
            case 30:
                mesh.setAppearance(0, gAppearance[1]);
                break;
            case 31:
                mesh.setAppearance(0, gAppearance[1]);
                break;
            case 32:
                mesh.setAppearance(0, gAppearance[1]);
                break;
            case 33:
                mesh.setAppearance(0, gAppearance[1]);
                break;
            case 34:
                mesh.setAppearance(0, gAppearance[1]);
                break;
            case 35:
                mesh.setAppearance(0, gAppearance[1]);
                break;
            case 36:
                mesh.setAppearance(0, gAppearance[2]);
                mesh.setAppearance(1, gAppearance[0]);
                break;
            case 37:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            case 38:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            case 39:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            case 40:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            case 41:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            case 42:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            case 43:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            case 44:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            case 45:
                mesh.setAppearance(0, gAppearance[0]);
                break;
            // Particle state is global, so a later id-46 object takes over updates from an earlier
            // one, whose sprites then stop moving.
            case 46:
                // mesh replaced by particles
                gGroup[groupId].removeChild(mesh);
                // particles
                initParticles(0, groupId);
                break;
            // Replaces the mesh with a sprite from gImage[8] whose crop steps through a horizontal
            // strip of frames.
            case 47: {
                // mesh replaced by animated sprite
                gGroup[groupId].removeChild(mesh);
                
                // sprite
                Sprite3D spider = new Sprite3D(true, gImage[8], gAppearance[6]);

                // animations
                int keyframes = EData.spriteAnimData[EData.ANIM_FIRE][EData.ANIM_COUNT];
                // Built once and shared; each sprite's own group time, driven by updateAnim,
                // selects its frame.
                if (gAnimTrack == null) {
                    // init animation
                    int cropX = EData.spriteAnimData[EData.ANIM_FIRE][EData.ANIM_CROP_W];
                    int cropY = EData.spriteAnimData[EData.ANIM_FIRE][EData.ANIM_CROP_H];
                    KeyframeSequence keyframeSequence = new KeyframeSequence(keyframes, 4, KeyframeSequence.LINEAR);
                    // 4: [crop x, crop y, crop width, crop height]
                    float[] floatSequence = { 0, 0, cropX, cropY };
                    int stop = 0;
                    for (int i = 0; i < keyframes; i++) {
                        floatSequence[0] = i * cropX;
                        // Sprite3D.setCrop(int x, int y, int width, int height);
                        int time = i * EData.ANIM_DELAY;
                        keyframeSequence.setKeyframe(i, time, floatSequence);
                        // stop sums the keyframe times: 4 keyframes with delay D give 0 + D + 2D +
                        // 3D = 6D, used as both the sequence duration and the controller's active
                        // interval.
                        stop += time;
                    }
                    keyframeSequence.setDuration(stop);
                    keyframeSequence.setValidRange(0, keyframes - 1);
                    keyframeSequence.setRepeatMode(KeyframeSequence.LOOP);
                    
                    gAnimTrack = new AnimationTrack(keyframeSequence, AnimationTrack.CROP);

                    gAnimContr = new AnimationController();
                    gAnimTrack.setController(gAnimContr);
                    gAnimContr.setActiveInterval(0, stop);
                }
                
                spider.addAnimationTrack(gAnimTrack);
                gGroup[groupId].addChild(spider);

                // for update
                // add to updatable
                // 0 - sprite anim id, 1 - sprite frame id, 2 - group id
                int[] newSpider = { 0, EUtill.rnd(keyframes), groupId };
                // Registers the sprite for updateAnim as triple anim id 0, random start frame,
                // group index, with a due time of 0 so its first step happens on the next render.
                gUpdatable = EUtill.arrConcat(gUpdatable, newSpider);
                gUpdateTime = EUtill.arrElemAdd(gUpdateTime, 0L);
                gUpdateCount++;
                break;
            }
            // Replaces the mesh with an unanimated sprite from gImage[7] sharing appearance 6.
            case 48: {
                // mesh replaced by sprite
                gGroup[groupId].removeChild(mesh);
                
                // sprite
                Sprite3D spider = new Sprite3D(true, gImage[7], gAppearance[6]);

                gGroup[groupId].addChild(spider);
                break;
            }
            case 49:
                mesh.setAppearance(0, gAppearance[2]);
                break;
            case 50:
                mesh.setAppearance(0, gAppearance[1]);
                break;
            case 51:
                mesh.setAppearance(0, gAppearance[1]);
                break;
            case 100:
                mesh.setAppearance(0, gAppearance[4]);
                break;
            case 101:
                mesh.setAppearance(0, gAppearance[4]);
                break;
            case 102:
                mesh.setAppearance(0, gAppearance[4]);
                break;
            case 103:
                mesh.setAppearance(0, gAppearance[4]);
                break;
            default:
                break;
        } // switch
        
        // attach sprite
        for (int i = 0; i < 3; i++) {
            // Sprites exist only for ids 20 to 23; other slots stay null.
            if (sprite[i] != null) {
                sprite[i].setRenderingEnable(true);
                gGroup[groupId].addChild(sprite[i]);
            }
        }
        
        // emissive color of appearance 4 depends on level
        if (objId > 99 && objId < 104) {
            // Appearance 4 is shared, so this sets the emission for each mesh using it, and the
            // last such object loaded decides it: 0x7766BB on level 5, 0xFFFFFF otherwise.
            if (EData.gameLevel == 5) {
                gAppearance[4].getMaterial().setColor(Material.EMISSIVE, 0x7766BB);
            } else {
                // 0xFFFFFF - full white
                gAppearance[4].getMaterial().setColor(Material.EMISSIVE, 0xFFFFFF);
            }
        }
    }
    
    /**
     * Builds the hidden NPC group from the NPC file. Entry 0 of EData.NPC_LOAD is the user id of a
     * light and the remaining entries are mesh ids. NPC_LOAD_APP is searched for each mesh id and,
     * when found, the entry after it gives the gAppearance index to use, so the array is read as
     * id, appearance pairs. initNpc later decides which meshes show.
     */
    public static final void loadNpc() {
        // loading objects from world
        World world = getWorld(EData.FILE_NPC);
        
        // group
        gNpcGroup = new Group();

        // npc
        gNpcMesh = new Mesh[EData.NPC_LOAD_MESH_COUNT];
        gNpcMeshId = new int[EData.NPC_LOAD_MESH_COUNT];
        
        // light
        gNpcLight = (Light) world.find(EData.NPC_LOAD[0]);
        world.removeChild(gNpcLight);
        gNpcLight.setRenderingEnable(true);
        // At intensity 0 the light adds nothing to the lighting, but it keeps its position, which
        // getNpcLightPos reads.
        gNpcLight.setIntensity(0);
        gNpcGroup.addChild(gNpcLight);
        
        int meshCount = 0;
        for (int i = 1; i < EData.NPC_LOAD_LENGTH; i++) {
            gNpcMeshId[meshCount] = EData.NPC_LOAD[i];
            gNpcMesh[meshCount] = (Mesh) world.find(gNpcMeshId[meshCount]);
            world.removeChild(gNpcMesh[meshCount]);
            // check for appearance replace
            int index = EUtill.arrGetIndex(EData.NPC_LOAD_APP, gNpcMeshId[meshCount]);
            if (index != -1) {
                gNpcMesh[meshCount].setAppearance(0, gAppearance[EData.NPC_LOAD_APP[index + 1]]);
            }
            gNpcMesh[meshCount].setRenderingEnable(true);
            gNpcGroup.addChild(gNpcMesh[meshCount]);
            meshCount++;
        }
        // Hidden until setNpcRender enables it; initNpc adds the group to the world.
        gNpcGroup.setRenderingEnable(false);
    }

    /* ---------- sprites ---------- */
    public static final void loadSprites() {
        // SPR_DATA is a flat float table with SPR_PARAM_OFFSET values per sprite. When a row's
        // image field is non-negative, a new sprite is built from the 1-based image number at the
        // row start, with its own blending mode and alpha threshold; otherwise the negated row
        // start names an earlier sprite to duplicate. Each sprite starts hidden as a direct child
        // of the world.
        gSprite = new Sprite3D[EData.SPR_COUNT];
        for (int i = 0; i < EData.SPR_COUNT; i++) {
            int k = EData.SPR_PARAM_OFFSET * i;
            if (EData.SPR_DATA[k + EData.SPR_PARAM_IMG_ID] >= 0) {
                CompositingMode compMode = new CompositingMode();
                compMode.setBlending((int) EData.SPR_DATA[k + EData.SPR_PARAM_COMP_MODE]);
                compMode.setAlphaThreshold(EData.SPR_DATA[k + EData.SPR_PARAM_TRESHOLD]);
                Appearance app = new Appearance();
                app.setCompositingMode(compMode);
                // Sprite3D(boolean scaled, Image2D image, Appearance appearance);
                gSprite[i] = new Sprite3D(true, gImage[(int) EData.SPR_DATA[k] - 1], app);
            } else {
                // duplicate sprite
                gSprite[i] = (Sprite3D) gSprite[(int) -EData.SPR_DATA[k]].duplicate();
            }
            gSprite[i].setRenderingEnable(false);
            // world
            gWorld.removeChild(gSprite[i]);
            gWorld.addChild(gSprite[i]);
        }
    }
    
    public static final void setSpritePos(int i, float[] pos) {
        gSprite[i].setTranslation(pos[0], pos[1], pos[2]);
    }
    
    public static final void setSpriteRender(int i, boolean renderState) {
        // check if render state not change
        if (gSprite[i].isRenderingEnabled() != renderState) {
            gSprite[i].setRenderingEnable(renderState);
        }
    }

    /**
     * Sets alignment of sprite i against the camera; it takes effect only when setSpriteAlign
     * calls align.
     */
    public static final void addSpriteAlignment(int i) {
        // for camera
        // Sprite3D.setAlignment(Camera referenceA, int alignmentA, Camera referenceB, int alignmentB);
        gSprite[i].setAlignment(gCamera, Sprite3D.Y_AXIS, gCamera, Sprite3D.X_AXIS);
    }
    
    public static final void setSpriteAlign(int i) {
        gSprite[i].align(gCamera);
    }

    /**
     * setScale replaces the scale, unlike setObjectScale, which multiplies it.
     */
    public static final void setSpriteScale(int i, float sx, float sy, float sz) {
        gSprite[i].setScale(sx, sy, sz);
    }

    /**
     * translate adds to the current position, while setSpritePos sets it absolutely.
     */
    public static final void setSpriteTranslate(int i, float tx, float ty, float tz) {
        gSprite[i].translate(tx, ty, tz);
    }

    /* ---------- objects ---------- */
    public static final void addObject(int id) {
        try {
            // Removing before adding makes the call repeatable, since an M3G node that already has
            // a parent cannot be added again.
            gWorld.removeChild(gGroup[id]);
            gWorld.addChild(gGroup[id]);
            gGroup[id].setRenderingEnable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static final void removeObject(int id) {
        // setObjectScale multiplies the current scale, so a reused object would keep its growth
        // without this reset.
        gGroup[id].setScale(1, 1, 1);
        gGroup[id].setRenderingEnable(false);
    }
    
    public static final void setObjectTranslation(int i, float tx, float ty, float tz) {
        gGroup[i].setTranslation(tx, ty, tz);
    }

    /**
     * Replaces the orientation with ry degrees about Y, then post-multiplies rx about X and rz
     * about Z, giving Ry * Rx * Rz; earlier rotations are discarded.
     */
    public static final void setObjectRotate(int i, float rx, float ry, float rz) {
        gGroup[i].setOrientation(ry, 0.0f, 1.0f, 0.0f);
        gGroup[i].postRotate(rx, 1.0f, 0.0f, 0.0f);
        gGroup[i].postRotate(rz, 0.0f, 0.0f, 1.0f);
    }

    public static final void setObjectScale(int i, float sx, float sy, float sz) {
        // Multiplies the current scale, so repeated calls compound: two calls with 2 give 4.
        gGroup[i].scale(sx, sy, sz);
    }

    public static final void setObjectRender(int i, boolean renderState) {
        gGroup[i].setRenderingEnable(renderState);
    }

    /* ---------- camera ---------- */
    public static final void loadCamera() {
        // Creates a camera inside gCameraGroup, adds the group to the world and makes this camera
        // active. Position defaults to the origin and the field of view to 0 until
        // setCameraPerspective is called.
        gCamera = new Camera();
        gCameraGroup = new Group();
        gCameraGroup.removeChild(gCamera);
        gCameraGroup.addChild(gCamera);
        gWorld.removeChild(gCameraGroup);
        gWorld.addChild(gCameraGroup);
        gCameraGroup.setRenderingEnable(true);
        gWorld.setActiveCamera(gCamera);
        // default camera pos
        gCameraPos = new float[] { 0, 0, 0 };
        // default camera fov
        gCameraFov = 0.0f;
    }
    
    /**
     * Marks group gID as the sky box: it is added to the world and from then on follows the
     * camera, offset by dy on Y.
     */
    public static final void addCameraSkyBox(int gID, float dy) {
        gSkyBoxId = gID;
        gSkyBoxYOffset = dy;
        gWorld.removeChild(gGroup[gSkyBoxId]);
        gWorld.addChild(gGroup[gSkyBoxId]);
    }
    
    public static final void setCameraPerspective(float fovy, float aspectRatio, float zNear, float zFar) {
        gCameraFov = fovy;
        gCamera.setPerspective(fovy, aspectRatio, zNear, zFar);
    }
    
    /**
     * Replaces the camera group orientation with a rotation of angle degrees about Y.
     */
    public static final void setCameraOrientation(float angle) {
        gCameraGroup.setOrientation(angle, 0.0f, 1.0f, 0.0f);
    }
    
    /**
     * Multiplies a further rotation onto the current orientation.
     */
    public static final void setCameraPostRotate(float angle, int rx, int ry, int rz) {
        gCameraGroup.postRotate(angle, rx, ry, rz);
    }
    
    /**
     * Resets the orientation to identity, then pre-multiplies X, Y and Z rotations in that order,
     * giving Rz * Ry * Rx.
     */
    public static final void setCameraPreRotate(float rx, float ry, float rz) {
        gCameraGroup.setOrientation(0.0f, 0.0f, 1.0f, 0.0f);
        gCameraGroup.preRotate(rx, 1.0f, 0.0f, 0.0f);
        gCameraGroup.preRotate(ry, 0.0f, 1.0f, 0.0f);
        gCameraGroup.preRotate(rz, 0.0f, 0.0f, 1.0f);
    }
    
    /**
     * Moves the camera to an absolute position, remembered for setCameraReset, and places the sky
     * box at the same spot raised by gSkyBoxYOffset, enabling it if hidden.
     */
    public static final void setCameraTranslation(float tx, float ty, float tz) {
        gCameraPos = new float[] { tx, ty, tz };
        gCameraGroup.setTranslation(gCameraPos[0], gCameraPos[1], gCameraPos[2]);
        if (gSkyBoxId != -1) {
            gGroup[gSkyBoxId].setTranslation(gCameraPos[0], gCameraPos[1] + gSkyBoxYOffset, gCameraPos[2]);
            if (!gGroup[gSkyBoxId].isRenderingEnabled()) {
                gGroup[gSkyBoxId].setRenderingEnable(true);
            }
        }
    }
    
    /**
     * Moves the camera by a delta and the sky box by the same delta, keeping their offset.
     * gCameraPos is not updated, so setCameraReset returns to the last absolute position.
     */
    public static final void setCameraTranslate(float tx, float ty, float tz) {
        gCameraGroup.translate(tx, ty, tz);
        if (gSkyBoxId != -1) {
            gGroup[gSkyBoxId].translate(tx, ty, tz);
        }
    }

    public static final void setCameraReset() {
        // Only the camera group moves; the sky box stays where the last move left it.
        gCameraGroup.setTranslation(gCameraPos[0], gCameraPos[1], gCameraPos[2]);
    }
    
    /**
     * Makes sprite id a child of the camera group so it moves with the camera;
     * setCameraSpriteTranslate then places it in camera space.
     */
    public static final void addCameraSprite(int id) {
        gWorld.removeChild(gSprite[id]);
        gCameraGroup.removeChild(gSprite[id]);
        gCameraGroup.addChild(gSprite[id]);
    }
    
    /**
     * Places camera-child sprite i x, y pixels from the screen center, at depth 1 in front of the
     * camera. Focal length in pixels is EData.h / (2 tan(fov / 2)); at distance 1 a pixel offset
     * divided by it gives scene units. Example: fov 60 and h 320 give tan 30 ≈ 0.577 and length ≈
     * 277, so x = 100 maps to ≈ 0.36.
     */
    public static final void setCameraSpriteTranslate(int i, int x, int y) {
        // get necessary focal length in pixels for camera fov (degree)
        float tanCameraFov = (float) Math.tan(Math.toRadians(gCameraFov / 2.0f));
        // focusLenght = resY / (2 * tanCameraFov)
        float lenght = EData.h / (2.0f * tanCameraFov);
        // y is negated because screen y grows downward while camera y grows upward.
        gSprite[i].setTranslation(1f * x / lenght, -(1f * y / lenght), -1f);
    }

    /* ---------- npc ---------- */
    public static final void initNpc(int type) {
        // Shows only the NPC meshes whose ids are listed in EData.NPC_TYPE_LOAD[type] and hides
        // the rest; types 1 to 4 also load texture /c01 to /c04 onto the meshes with ids 1 to 12.
        // While gNpcTexture is set, a call with another type keeps the first texture until clear
        // resets it. Finally the NPC group is re-added to the world.
        try {
            // first reset all npcs
            for (int i = 0; i < EData.NPC_LOAD_MESH_COUNT; i++) {
                // Mesh i came from NPC_LOAD[i + 1] in loadNpc, so the same offset finds its id.
                int k = EData.NPC_LOAD[i + 1];
                boolean rendering = EUtill.arrContainsElem(EData.NPC_TYPE_LOAD[type], k);
                gNpcMesh[i].setRenderingEnable(rendering);
            }
            // by npc
            switch (type) {
            case 1:
                if (gNpcTexture == null) {
                    Image image = EGr2D.getImage("/c01");
                    gNpcTexture = new Texture2D(new Image2D(Image2D.RGB, image));
                    for (int i = 1; i <= 12; i++) {
                        // Maps a mesh id to its slot in gNpcMesh.
                        int k = EUtill.arrGetIndex(gNpcMeshId, i);
                        gNpcMesh[k].getAppearance(0).setTexture(0, gNpcTexture);
                    }
                }
                break;
            case 2:
                if (gNpcTexture == null) {
                    Image image = EGr2D.getImage("/c02");
                    gNpcTexture = new Texture2D(new Image2D(Image2D.RGB, image));
                    for (int i = 1; i <= 12; i++) {
                        int k = EUtill.arrGetIndex(gNpcMeshId, i);
                        gNpcMesh[k].getAppearance(0).setTexture(0, gNpcTexture);
                    }
                }
                break;
            case 3:
                if (gNpcTexture == null) {
                    Image image = EGr2D.getImage("/c03");
                    gNpcTexture = new Texture2D(new Image2D(Image2D.RGB, image));
                    for (int i = 1; i <= 12; i++) {
                        int k = EUtill.arrGetIndex(gNpcMeshId, i);
                        gNpcMesh[k].getAppearance(0).setTexture(0, gNpcTexture);
                    }
                }
                break;
            case 4:
                if (gNpcTexture == null) {
                    Image image = EGr2D.getImage("/c04");
                    gNpcTexture = new Texture2D(new Image2D(Image2D.RGB, image));
                    for (int i = 1; i <= 12; i++) {
                        int k = EUtill.arrGetIndex(gNpcMeshId, i);
                        gNpcMesh[k].getAppearance(0).setTexture(0, gNpcTexture);
                    }
                }
                break;
            } // switch (type)
            // add to scene
            gWorld.removeChild(gNpcGroup);
            // Removing first lets initNpc run again for each new NPC even though the group already
            // has a parent.
            gWorld.addChild(gNpcGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void setNpcTranslation(float x, float y, float z) {
        gNpcGroup.setTranslation(x, y, z);
    }

    public static final void setNpcRotate(float angle) {
        gNpcGroup.setOrientation(angle, 0, 1, 0);
    }

    /**
     * Ids not among the loaded NPC meshes are ignored.
     */
    public static final void setNpcMeshRender(int npcID, boolean render) {
        int i = EUtill.arrGetIndex(gNpcMeshId, npcID);
        if (i != -1) {
            gNpcMesh[i].setRenderingEnable(render);
        }
    }

    public static final void setNpcRender(boolean render) {
        gNpcGroup.setRenderingEnable(render);
    }
    
    /**
     * Applies the animations of the NPC group and its children at the given world time.
     */
    public static final void setNpcAnimate(int time) {
        gNpcGroup.animate(time);
    }
    
    /**
     * Gets the light's transform to world space; in the 4x4 row-major matrix from Transform.get,
     * elements 3, 7 and 11 hold the translation, which is the light's world position.
     */
    public static final float[] getNpcLightPos() {
        float[] pos = new float[3];
        float[] globalTransform = new float[16];
        Transform locGlobTransform = new Transform();
        gNpcLight.getTransformTo(gWorld, locGlobTransform);
        locGlobTransform.get(globalTransform);
        pos[0] = globalTransform[3];
        pos[1] = globalTransform[7];
        pos[2] = globalTransform[11];
        return pos;
    }
    
    /**
     * Moves blood sprite spriteId to the world position of the sitting or standing blood marker
     * mesh and shows it; nothing happens when that mesh id was not loaded.
     */
    public static final void setNpcBloodOn(boolean sitting, int spriteId) {
        int objId = sitting ? EData.NPC_BLOOD_SIT : EData.NPC_BLOOD_STAND;
        int i = EUtill.arrGetIndex(gNpcMeshId, objId);
        if (i != -1) {
            // get global transform
            float[] globalTransform = new float[16];
            Transform locGlobTransform = new Transform();
            gNpcMesh[i].getTransformTo(gWorld, locGlobTransform);
            locGlobTransform.get(globalTransform);
            // set sprite pos
            gSprite[spriteId].setTranslation(globalTransform[3], globalTransform[7], globalTransform[11]);
            setSpriteRender(spriteId, true);
        }
    }
    
    /* ---------- particles ---------- */
    private static final void initParticles(int partId, int groupId) {
        // Builds PARTICLE_COUNT sprites from gImage[9] with appearance 7 in group groupId, each
        // cropped to a random quarter of the image, then gives each its start position.
        // gPartCurrent is set last, so updates begin only once all arrays exist.
        gPartCount = EData.PARTICLE_COUNT;
        gPartSprite = new Sprite3D[gPartCount];
        for (int i = 0; i < gPartCount; i++) {
            gPartSprite[i] = new Sprite3D(true, gImage[9], gAppearance[7]);
            // random quarter of the image
            int k = EUtill.rnd(4);
            // Quarter k maps to column k % 2 and row k / 2: k = 3 crops at (W, W) with W =
            // PARTICLE_CROP_WH.
            int x = (k % 2) * EData.PARTICLE_CROP_WH;
            int y = (k / 2) * EData.PARTICLE_CROP_WH;
            gPartSprite[i].setCrop(x, y, EData.PARTICLE_CROP_WH, EData.PARTICLE_CROP_WH);
            gGroup[groupId].addChild(gPartSprite[i]);
        }
        // 0 - x, 1 - y, 2 - z
        gPartPos = new float[3 * gPartCount];
        gPartPosStart = new float[] { 0, 0, 0 };
        // 0 - x, 1 - y, 2 - z
        gPartSpeed = new float[3 * gPartCount];
        // 0 - x, 1 - y, 2 - z
        gPartSpeedMax = new float[3 * gPartCount];
        for (int i = 0; i < gPartCount; i++) {
            // Only the y entry of the first particle is read, by initParticle.
            gPartSpeedMax[i * 3 + 0] = 0.01f;
            gPartSpeedMax[i * 3 + 1] = 0.2f;
            gPartSpeedMax[i * 3 + 2] = 0.01f;
            // init
            initParticle(i);
        }
        gPartObject = groupId;
        gPartCurrent = partId;
    }
    
    private static final boolean isParticlesInited() {
        return gPartCurrent != -1;
    }
    
    /**
     * Puts particle id back at its start: lane id % 3 - 1 gives -1, 0 or 1, shifting x and z by
     * 0.4 per lane, and each id starts 0.2 lower than the one before. Example: id 4 is lane 0 at y
     * = -0.8 and, rising 0.2 per update, reaches 0 after 4 updates. Particles below y = 0 start
     * hidden and rise at gPartSpeedMax[1].
     */
    private static final void initParticle(int id) {
        // some init
        float x = 0;
        float y = 0;
        float z = 0;
        int lane = (id % 3) - 1;
        int row = id;
        x = gPartPosStart[0] + 0.4f * lane;
        y = gPartPosStart[1] - 0.2f * row;
        z = gPartPosStart[2] + 0.4f * lane;
        // set pos and speed
        gPartPos[id * 3 + 0] = x;
        gPartPos[id * 3 + 1] = y;
        gPartPos[id * 3 + 2] = z;
        gPartSpeed[id * 3 + 0] = 0;
        gPartSpeed[id * 3 + 1] = gPartSpeedMax[1];
        gPartSpeed[id * 3 + 2] = 0;
        // init sprite
        if (gPartPos[id * 3 + 1] >= 0) {
            gPartSprite[id].setRenderingEnable(true);
        } else {
            gPartSprite[id].setRenderingEnable(false);
        }
        // Undoes the growth from updateParticles, whose scaling is relative.
        gPartSprite[id].setScale(1, 1, 1);
    }
    
    /**
     * Runs each render while particles exist and their group is shown. A particle below
     * EData.PARTICLE_H rises by its speed; from y = 0 upward it is shown and grows 5% per update,
     * compounding, so after 10 updates its scale is about 1.63. Reaching PARTICLE_H restarts it
     * through initParticle, and the sprite position is written every update.
     */
    private static final void updateParticles() {
        // where "gPartCurrent" is current particle id
        if (gPartCurrent != -1 && gGroup[gPartObject].isRenderingEnabled()) {
            for (int i = 0; i < gPartCount; i++) {
                float x = 0;
                float y = 0;
                float z = 0;
                // [i] - particle id
                int k = i * 3;
                y = gPartPos[k + 1];
                if (y < EData.PARTICLE_H) {
                    //pos
                    x = gPartPos[k + 0];
                    y = gPartPos[k + 1];
                    z = gPartPos[k + 2];
                    // physics
                    x += gPartSpeed[k + 0];
                    y += gPartSpeed[k + 1];
                    z += gPartSpeed[k + 2];
                    gPartPos[k + 0] = x;
                    gPartPos[k + 1] = y;
                    gPartPos[k + 2] = z;
                    if (gPartPos[k + 1] >= 0) {
                        // show particle
                        if (!gPartSprite[i].isRenderingEnabled()) {
                            gPartSprite[i].setRenderingEnable(true);
                        }
                        gPartSprite[i].scale(1.05f, 1.05f, 1.05f);
                    }
                } else {
                    // restart
                    initParticle(i);
                }
                // update sprite pos
                gPartSprite[i].setTranslation(gPartPos[k + 0], gPartPos[k + 1], gPartPos[k + 2]);
            }
        }
    }
    
} // class end
