/**
 * Single-owner lock for a screen rectangle: acquire waits until no thread holds it, records the
 * caller and stores the rectangle in static fields the getters return; release clears the owner
 * and wakes every waiting thread.
 */
public class RegionLock {
   private static int x;
   private static int y;
   private static int width;
   private static int height;
   private Thread ownerThread = null;

   public synchronized void acquire(int newX, int newY, int newWidth, int newHeight) {
      while(this.ownerThread != null) {
         try {
            this.wait();
         } catch (InterruptedException e) {
         }
      }

      this.ownerThread = Thread.currentThread();
      x = newX;
      y = newY;
      width = newWidth;
      height = newHeight;
   }

   public synchronized void release() {
      this.ownerThread = null;
      this.notifyAll();
   }

   static int getX() {
      return x;
   }

   static int getY() {
      return y;
   }

   static int getWidth() {
      return width;
   }

   static int getHeight() {
      return height;
   }
}
