import java.io.DataInputStream;
import java.io.IOException;

final public class Utf8Reader 
{
   /*
    * Read one UTF-8 line into the buffer. At a line feed the following byte
    * is read and returned; at the end of the stream -1 is returned.
    */
   public static int readUtf8Line(DataInputStream istr, StringBuffer line) throws IOException
   {
      byte b1, b2, b3;
      int c;
      char ch;
      
      // The buffer is emptied first. A line ends at byte 10, and a carriage return before it stays
      // in the line.
      line.setLength(0);
      
      /* read characters */
      while ((c = istr.read()) != -1) {
         b1 = (byte) c;
         if (b1 != 10) {
            if (b1 >= 0) {
               /* 0xxxxxxx*/
               line.append((char) b1);
               continue;
            }
            // At end of stream read gives -1, which becomes 0xFF and fails the continuation check
            // with an IOException.
            b2 = (byte) istr.read();
            if (b1 < -32) {
               /* 110x xxxx   10xx xxxx*/
               ch = (char) (((b1 & 0x1F) << 6) | (b2 & 0x3F));
               // The character is appended before it is validated, so after an exception the
               // buffer ends with it.
               line.append(ch);
               if (((b1 & 0xE0) != 0xC0)
                   || ((b2 & 0xC0) != 0x80)) {
                  throw new IOException();
               }
               else if (ch < 0x80) {throw new IOException();}
               else if (ch > 0x7FF) {throw new IOException();}
               continue;
            }
            /* 1110 xxxx  10xx xxxx  10xx xxxx*/
            b3 = (byte) istr.read();
            ch = (char) (((b1 & 0x0F) << 12)
                  | ((b2 & 0x3F) << 6) | (b3 & 0x3F));
            line.append(ch);
            // Lead bytes of 0xF0 and above fail here, so only characters up to three bytes long
            // are read.
            if (((b1 & 0xF0) != 0xE0)
                || ((b2 & 0xC0) != 0x80)
                || ((b3 & 0xC0) != 0x80)) {
               throw new IOException();
            }
            else if (ch < 0x800) {throw new IOException();}
            continue;
         }
         /* end of line */
         c = istr.read();
         break;
      }
      
      // Returns -1 only when the stream ended, either mid-line or right after a line feed.
      return c;
   }
}
