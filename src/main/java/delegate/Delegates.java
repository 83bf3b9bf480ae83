/*
 * Singleton factory whose createDelegate returns a new ValueDelegate on each call.
 */
package delegate;

public final class Delegates {
   public static final Delegates INSTANCE = new Delegates();

   private Delegates() {
   }

   public final <T> PropertyDelegate<Object, T> createDelegate() {
      return new ValueDelegate<>();
   }
}
