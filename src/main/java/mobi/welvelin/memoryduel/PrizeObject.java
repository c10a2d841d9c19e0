/*
 * Holds a prize id and an unlocked flag that unlock sets to true and nothing here resets.
 */
package mobi.welvelin.memoryduel;

public class PrizeObject {

	private int id;
	private boolean prizeUnlocked;
	
	public PrizeObject(int id, boolean prizeUnlocked) {
		this.id = id;
		this.prizeUnlocked = prizeUnlocked;
	}
	
	public int getId() {
		return id;
	}
	
	public boolean getPrizeUnlocked() {
		return prizeUnlocked;
	}
	
	public void unlock() {
		prizeUnlocked = true;
	}
}
