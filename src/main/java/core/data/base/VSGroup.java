/*
 * Lists four content groups, GROUP_APP, GROUP_GAME, GROUP_MUSIC and GROUP_PIC, with no attached
 * data.
 */
package core.data.base;

public enum VSGroup {
	GROUP_APP, GROUP_GAME, GROUP_MUSIC, GROUP_PIC
}
