/*
 * Checks Device's static helpers inside the emulator that Emu runs. It covers key codes turned
 * into key chars, records that outlast Emu.restart, one save record per GameController slot,
 * soft-key lookup, numbered placeholders in format, and resources loaded by id.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** Device's rules: key chars, records, soft keys, formats, resources. */
public class DeviceTest {

	@Test
	public void keyCodesBecomeKeyChars() {
		// Codes -1 to -5 become 50, 56, 52, 54 and 53; codes that are already chars pass through
		// unchanged, and -6 stays -6.
		assertEquals(50, Device.toKeyChar(-1));
		assertEquals(56, Device.toKeyChar(-2));
		assertEquals(52, Device.toKeyChar(-3));
		assertEquals(54, Device.toKeyChar(-4));
		assertEquals(53, Device.toKeyChar(-5));
		assertEquals(55, Device.toKeyChar(55));
		assertEquals(35, Device.toKeyChar(35));
		assertEquals(-6, Device.toKeyChar(-6));
	}

	@Test
	public void recordsSurviveARestartAndNullDeletes() {
		Emu.start();
		Device.writeData("h1test", new byte[] { 1, 2 }, 0);
		Device.writeData("h1test", new byte[] { 3, 4, 5 }, 1);
		Emu.restart();
		// Only the second write's bytes are read back after the restart.
		assertArrayEquals(new byte[] { 3, 4, 5 }, Device.readData("h1test"));
		Device.writeData("h1test", null, 0);
		assertNull(Device.readData("h1test"));
		assertNull(Device.loadRecord("never written"));
	}

	@Test
	public void eachSaveSlotHasARecordOfItsOwn() {
		Emu.start();
		GameController.saveSlot(0, new byte[] { 7 });
		GameController.saveSlotFlagged(1, new byte[] { 6 }, true);
		assertArrayEquals(new byte[] { 7 }, GameController.loadGameData(0));
		assertArrayEquals(new byte[] { 6 }, GameController.loadGameData(1));
		GameController.saveSlot(0, null);
		GameController.saveSlot(1, null);
	}

	@Test
	public void softKeysPickTheCommandOfTheirSide() {
		// the splash of a new start adds no command for two seconds
		Emu.restart();
		Device.clear();
		assertNull(Device.softCommand(-6));
		Device.setOption(Command.OK, 0);
		Device.setOption(Command.BACK, 0);
		// With both commands at slot 0, the type decides the side: BACK, added second, goes to -6
		// and OK to -7.
		assertSame(Device.commands.elementAt(1), Device.softCommand(-6));
		assertSame(Device.commands.elementAt(0), Device.softCommand(-7));
		// a slot of 1 (left) or 3 (right) wins over the type
		Device.setOption(Command.STOP, 3);
		assertSame(Device.commands.elementAt(2), Device.softCommand(-7));
		// 53 is no soft key, so it finds no command.
		assertNull(Device.softCommand(53));
		Device.setItem(19, 0);
		assertEquals(Command.ITEM, Device.getKeyState(19));
		assertEquals(0, Device.getKeyAction(19));
		// A key with no item set gives -1.
		assertEquals(-1, Device.getKeyState(42));
		Device.clear();
	}

	@Test
	public void formatFillsNumberedPlaces() {
		// Placeholders with no matching value stay as written, and so does a lone brace.
		assertEquals("a 3 b x {2} {", Device.format("a {0} b {1} {2} {", new String[] { "3", "x" }));
	}

	@Test
	public void resourcesLoadByHexId() {
		Emu.start();
		assertEquals(120, Device.loadImage(0x10004).getWidth());
		assertNull(Device.loadBytes(0x7FFFFFFF));
		// Resource 0x90003 must hold a whole number of 11-byte entries.
		assertEquals(0, Device.loadBytes(0x90003).length % 11);
	}
}
