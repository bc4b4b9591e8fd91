package unnamed;

/**
 * Creates a pickup on a worker thread (its icon animation loads there) and hands it to BulletLayer,
 * which adds it to the scene at the next flushPending.
 */
final class SpawnTask implements Task {
   private short[] drop;
   private int x;
   private int y;
   private boolean isOk;

   SpawnTask(short[] drop, int x, int y, boolean isOk) {
      this.drop = drop;
      this.x = x;
      this.y = y;
      this.isOk = isOk;
   }

   public final void execute() {
      // With isOk false nothing is created and no animation loads.
      if(this.isOk) {
         BulletLayer.addPending(new BulletLayer(this.drop, this.x, this.y));
      }
   }
}
