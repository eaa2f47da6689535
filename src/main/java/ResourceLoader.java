/*
 * Loads resources from the application jar by a shared integer index: loadRaw reads a binary file
 * into an exact-size byte array and loadImage decodes a PNG. Each loader opens the path through
 * the constructor, which puts a new stream into the static field. It then measures the whole
 * resource, rewinds or reopens it, and reads it again into a buffer of that size. Any failure
 * along the way returns null. drawRegionClipped trims a source rectangle to the image bounds
 * before drawing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    /**
     * Shared by both loaders and replaced on every open, so only one load can be in progress at a
     * time.
     */
    private static DataInputStream stream = null;

    /**
     * Reached by loadRaw with indices 9 to 38, so loadRaw(9) reads entry 0 and loadRaw(11) reads
     * entry 2.
     */
    public static String rawPaths[] =
    {
        "/BrickModel.bin",
        "/BrickModelRotated.bin",
        "/cosTable.bin",
        "/scoreList.bin",
        "/MIDPKeyMap.raw",
        "/mrpants_Info.raw",
        "/mrpants_Map_Bits.raw",
        "/pants.raw",

        "/INSTRUCTION.inst",
        "/CONTROLS.inst",
        "/CREDITS.inst",

        "/T_START_WIPEOUT.inst",
        "/T_START_MARATHON.inst",
        "/T_TUTO_HELPO1.inst",
        "/T_TUTO_HELPO2.inst",
        "/T_TUTO_GAME1.inst",
        "/T_TUTO_GAME2.inst",
        "/T_TUTO_GAME3.inst",
        "/T_TUTO_GAME4.inst",
        "/T_TUTO_GAME5.inst",
        "/T_TUTO_GAME6.inst",
        "/T_PUT_HELPO1.inst",
        "/T_PUT_HELPO2.inst",
        "/T_START_HELPO1.inst",
        "/Menu.raw",
        "/LabeledMutistring.raw",
        "",
        "/Combo.mid",
        "/Loose.mid",
        "/Win.mid"
    };

            /**
             * Reached by loadImage with indices 39 to 77, continuing the raw index range, so
             * loadImage(39) reads entry 0.
             */
            public static String[] imagePaths =
            {
                "/InFusio.png",
                "/InFusio.png",
                "/Pant.png",
                "/MR.PANTS_INTRO_1.png",
                "/MR.PANTS_INTRO_2.png",
                "/ArrOw_02.png",
                "/FONT_TIMER[6x6]_Transp.png",
                "/InsPicture.png",
                "/Font_Exen_Candice_small.png",
                "/OpTiOns-16c.png",

                "/RedGradient.png",
                "/Marathon.png",
                "/Easy.png",
                "/Medium.png",
                "/Hard.png",
                "/interface_Background_hor.png",
                "/PictureFrameIngame.png",
                "/Grille.png",

                "/Shelve.png",
                "/Trophy_Bronze.png",
                "/Trophy_Silver.png",
                "/Trophy_Gold.png",
                "/Chrono.png",
                "/FlowerPot.png",
                "/TVFloor.png",
                "/PictureFrame.png",
                "/Softkeys.png",

                "/GREEN_BRICK.png",
                "/RED_BRICK.png",
                "/YELLOW_BRICK.png",
                "/BLUE_BRICK.png",

                "/SNAKE.png",
                "/Sirene2.png",
                "/Boat2.png",
                "/Cat2.png",
                "/Hublot2.png",

                "/Mr.HELPO.png",
                "/LOGO_MR_PANTS1.png",

                "/LOGO_MR_PANTS1.png"
            };

   ResourceLoader(String resourcePath) {

        try{

            // A missing resource gives a null stream from getResourceAsStream; the first read then
            // throws, and the loader's catch turns that into null.
            stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));

        }catch (Exception e){
        }
    }

   public static final byte[] loadRaw(int index){
       int length=0;


       try{
               // An index below 9 or above 38 throws inside the try and returns null.
               new ResourceLoader(rawPaths[index-9]);

               // Counts the bytes by reading them one at a time to end of stream; a 300-byte file
               // leaves length 300.
               for(length=0;stream.read()!=-1;length++);
               


                 // The stream is now at its end, so it is either reset or closed and reopened on
                 // the same path before the real read.
                 if(stream.markSupported())
                   stream.reset();
                 else{
                 stream.close();
                 new ResourceLoader(rawPaths[index - 9]);
                 }
                 byte[] data = new byte[length];
                 // readFully fills exactly length bytes or throws, which also returns null.
                 stream.readFully(data, 0,length);
                 stream.close();
                 return data;

       } catch (Exception e) {
          return null;
       }
    }



   public static final Image loadImage(int index){
       int length=0;
               int size;
       try{
           
      // Same offset scheme as loadRaw: index 44 opens imagePaths[5].
      new ResourceLoader(imagePaths[index-39]);

       // measure the resource by skipping it in blocks
       while( (size=stream.skipBytes(2056))>0)
       length+=size;
 
                // As in loadRaw, the measuring pass leaves the stream at its end, so it is rewound
                // or reopened before the bytes are read.
                if(stream.markSupported())
                stream.reset();
                else{
                stream.close();
                new ResourceLoader(imagePaths[index - 39]);
                }
       byte[] buffer = new byte[length];
       stream.readFully(buffer, 0,length);
       stream.close();
      // The buffer holds the whole file, so createImage decodes it in one call; data it cannot
      // decode throws and gives null.
      return Image.createImage(buffer, 0, buffer.length);
       
       } catch (Exception e) {
          return null;
       }
    }

     public static final void setFullScreen(boolean fullMode) {
        // Acts on the canvas in GameCanvas.instance, which must already exist.
        GameCanvas.instance.setFullScreenMode(fullMode);
    }


    /**
     * drawRegion with automatic clipping so that region-parts outside of the
     * sourceImage are omitted.
     */
    public static final void drawRegionClipped(Graphics g, Image sourceImage,
            int xSource, int ySource, int width, int height, int transform, int x, int y,
            int anchor) {

        // A negative source origin shrinks the region and shifts the destination by the same
        // amount: xSource -5, width 20, x 10 become xSource 0, width 15, x 15.
        if (xSource < 0) {
            width += xSource;
            x -= xSource;
            xSource = 0;
        }
        if (ySource < 0) {
            height += ySource;
            y -= ySource;
            ySource = 0;
        }
        // The far edges are only trimmed, with no destination shift: on a 30-pixel-wide image,
        // xSource 20 and width 20 give width 10.
        if (xSource + width > sourceImage.getWidth()) {
            width = sourceImage.getWidth() - xSource;
        }
        if (ySource + height > sourceImage.getHeight()) {
            height = sourceImage.getHeight() - ySource;
        }
        g.drawRegion(sourceImage, xSource, ySource, width, height, transform, x, y, anchor);
    }


    
}
