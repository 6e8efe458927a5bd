import org.junit.Test;

public class H7ProbeTest {
	static String st() {
		ScriptPlayer s = Emu.stage();
		TrialScreen t = Device.getTrialScreen();
		String c = "";
		for (int i = 0; i < Device.commands.size(); i++) c += ((javax.microedition.lcdui.Command) Device.commands.elementAt(i)).getCommandType() + "/" + Device.codeOf((javax.microedition.lcdui.Command) Device.commands.elementAt(i)) + " ";
		return s == null ? "null" : ("state=" + s.stateIndex + " busy=" + s.isBusy() + " code=" + s.codeIndex + " trialState=" + t.state + " fin=" + t.finished + " cur=" + (t.currentScreen != null) + " cmds=" + c + " closing=" + AppHolder.midlet.closing);
	}
	@Test
	public void probe() throws Exception {
		org.microemu.app.ui.Message.addListener((l, t, m, e) -> System.out.println("MSG " + t + " " + m));
		Emu.start("--propertiesjad", "trial.jad");
		Emu.waitUntil(() -> Emu.flag("titleShown"), 60000);
		Emu.command(7);
		Emu.waitUntil(() -> Emu.stage() != null && !Emu.stage().isBusy() && Emu.number("stageTimer") == -1, 60000);
		Emu.sleep(300);
		System.out.println(st());
		Emu.command(1);
		Emu.waitUntil(() -> Emu.stage().stateIndex == 0, 5000);
		System.out.println(st() + " sel=" + Emu.stage().overlay.selection);
		while (Emu.stage().overlay.selection != 12) { Emu.press(-2); Emu.sleep(100); }
		Emu.press(-5);
		for (int i = 0; i < 10; i++) { System.out.println(st()); Emu.sleep(100); }
		Emu.save("/tmp/h7/probe/p3.png");
		Emu.press(-5);
		for (int i = 0; i < 10; i++) { System.out.println(st()); Emu.sleep(100); }
	}
}
