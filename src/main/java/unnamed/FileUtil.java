package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {

   public static boolean createDirectories(String path) {
      String ancestor = path.substring(0, path.lastIndexOf(47));

      FileConnection fc = null;
      boolean result = true;

      try {
         fc = (FileConnection)Connector.open(ancestor + '/');
         if (!fc.exists() && (result = createDirectories(ancestor.substring(0, ancestor.lastIndexOf(47)))))
            fc.mkdir();
      }
      catch (IOException ioe) {
         return false;
      }
      finally{
         try{
            if (fc != null)
               fc.close();
         }catch(IOException ioe){}
      }
      return result;
   }
}
