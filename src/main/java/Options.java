/**
 * The options that the race menu edits. tab is the group of options being edited (1: the race
 * menu's). select marks the selected option as changed; the race menu reads changed on its next
 * load, puts the upgrades at their maximum and clears it. refresh applies the upgrade settings.
 */
public final class Options {
	public int tab;
	public boolean changed;

	/**
	 * Resets the tab and the changed mark, then reapplies the upgrades.
	 */
	public void init() {
		tab = 0;
		changed = false;
		refresh();
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public void select() {
		changed = true;
	}

	public void refresh() {
		// Inactive upgrades give bonus 0 whatever amount holds; amount 60 gives 0.6, which
		// Upgrades.apply turns into × 1.3.
		Upgrades.bonus = Upgrades.active ? Upgrades.amount / 100f : 0;
	}
}
