/*
 * Entry activity that uses LiteEmuActivity's behavior unchanged.
 */
package gba.emulator.games;

public class MainActivity extends LiteEmuActivity {
}
