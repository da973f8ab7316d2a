package core;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;

public class SystemInfo_test {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private String sensor(String value) throws Exception {
		File f = dir.newFile();
		try (FileWriter w = new FileWriter(f)) {
			w.write(value + "\n");
		}
		return f.getPath();
	}

	@Test
	public void temperatureIsReadInDegrees() throws Exception {
		String saved = SystemInfo.tempSensorPaths[0];
		try {
			// millidegrees are scaled down, plain degrees are kept
			SystemInfo.tempSensorPaths[0] = sensor("45000");
			SystemInfo.readTemperature(0);
			assertEquals(45, SystemInfo.cpuTemp);
			SystemInfo.tempSensorPaths[0] = sensor("38");
			SystemInfo.readTemperature(0);
			assertEquals(38, SystemInfo.cpuTemp);
			// unreadable or garbled sensors report -1
			SystemInfo.tempSensorPaths[0] = sensor("n/a");
			SystemInfo.readTemperature(0);
			assertEquals(-1, SystemInfo.cpuTemp);
			SystemInfo.tempSensorPaths[0] = new File(dir.getRoot(), "missing").getPath();
			SystemInfo.readTemperature(0);
			assertEquals(-1, SystemInfo.cpuTemp);
		} finally {
			SystemInfo.tempSensorPaths[0] = saved;
		}
	}
}
