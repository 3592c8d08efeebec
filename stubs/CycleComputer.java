/*
 * Stand-in for a cycle computer (HAC4, CM4XXM, HAC4Pro or HAC5) on a serial port. It builds the
 * device's memory image from the tours given on the command line, in the layout the program's
 * device classes (dalvatec.device) decode, opens a pseudo-terminal through socat with the port
 * name as its link, and sends the image when the first byte 0xD8 arrives; later bytes are
 * ignored. It sends at the device's baud rate (10 bits a byte), or at once with -fast, and ends
 * when killed (Ctrl-C):
 *
 *   java stubs/CycleComputer.java [-fast] HAC4 /dev/ttyCDM0 2026-06-12T09:30,20,13,1.5 ...
 *
 * A tour is start,interval,points,km: start date and time, the record interval in seconds (HAC4
 * and CM4XXM record every 20 s; HAC4Pro and HAC5 every 2, 5, 10 or 20 s), the number of track
 * points (at least 7) and the distance, spread evenly over the points. Tours go into the tour
 * memory in the order given, ending just before the next free cell. The year of a tour is taken
 * from the device's last-tour date, set to the last tour given; a HAC5 keeps no year.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;

public class CycleComputer {

	public static void main(String[] args) throws Exception {
		boolean fast = args[0].equals("-fast");
		String dev = args[fast ? 1 : 0];
		String port = args[fast ? 2 : 1];
		boolean text = dev.equals("HAC4") || dev.equals("CM4XXM");
		// words in the image, start and end of the tour memory, baud rate
		int words = text ? 16386 : dev.equals("HAC4Pro") ? 32840 : 32768;
		int start = text ? 153 : dev.equals("HAC4Pro") ? 0xA0 : 0x400;
		int end = text ? 16385 : 32768;
		int baud = dev.equals("HAC5") ? 4800 : 9600;
		int[] w = new int[words];

		int pos = start, odo = 1000;
		LocalDateTime last = null;
		for (int t = (fast ? 3 : 2); t < args.length; t++) {
			String[] f = args[t].split(",");
			LocalDateTime s = LocalDateTime.parse(f[0]);
			int interval = Integer.parseInt(f[1]);
			int incs = Integer.parseInt(f[2]) - 1;
			int tens = (int) Math.round(Double.parseDouble(f[3]) * 100);
			int code = interval == 2 ? 0 : interval == 5 ? 1 : interval == 10 ? 2 : interval == 20 ? 3 : -1;
			if (incs < 6 || code < 0 || (text && interval != 20) || tens / incs >= 63)
				throw new IllegalArgumentException("tour " + args[t] + ": interval, points (>= 7) or distance not possible on a " + dev);
			boolean hac5 = dev.equals("HAC5");
			// start dataset: mode (and interval), time, date, odometer km, start altitude and pulse
			w[pos] = (text ? 0xA100 : hac5 ? code << 8 : 0x3000 | code << 8) | 0xAA;
			w[pos + 2] = hac5 ? s.getHour() << 8 | s.getMinute() : bcd(s.getHour()) << 8 | bcd(s.getMinute());
			w[pos + 3] = hac5 ? s.getMonthValue() << 8 | s.getDayOfMonth() : bcd(s.getMonthValue()) << 8 | bcd(s.getDayOfMonth());
			w[pos + 4] = odo;
			w[pos + 6] = 500;
			w[pos + 7] = 100;
			pos += 8;
			// record datasets of six increments (0xBB first, a last 0xCC one with fewer), 20 degrees,
			// cadence 90; an increment holds the distance in tens of metres
			for (int i = 0; i < incs; i += 6) {
				int n = Math.min(6, incs - i);
				w[pos] = 20 << 8 | (i == 0 ? 0xBB : n < 6 ? 0xCC : 0x00);
				// a 0xCC dataset's balance time gives its number of increments
				int balance = (n - 1) * interval;
				w[pos + 1] = n < 6 ? (hac5 ? balance : balance << 8 | 90) : 90;
				for (int k = 0; k < n; k++)
					w[pos + 2 + k] = tens / incs + (i + k < tens % incs ? 1 : 0);
				pos += 8;
			}
			w[pos] = 0xDD;
			pos += 8;
			odo += tens / 100;
			last = s;
			if (pos >= end)
				throw new IllegalArgumentException("tours do not fit into the memory");
		}

		// device ID, next free memory cell, last-tour date and a few settings
		int year = last == null ? 0 : bcd(last.getYear() / 100) << 8 | bcd(last.getYear() % 100);
		int date = last == null ? 0 : bcd(last.getMonthValue()) << 8 | bcd(last.getDayOfMonth());
		if (dev.equals("HAC4")) {
			w[129] = 0xB735; w[0x8E] = 2 * (pos - 1); w[143] = year; w[144] = date;
			w[0x82] = 2100; w[0x83] = 75; w[0x84] = 500; w[0x85] = 160; w[0x86] = 120; w[0x87] = 180; w[0x88] = 140; w[0x8D] = odo;
		} else if (dev.equals("CM4XXM")) {
			w[129] = 0xB723; w[0x8B] = 2 * (pos - 1); w[136] = year; w[135] = date;
			w[0x82] = 2100; w[0x83] = 2100; w[0x85] = 500; w[0x86] = 75; w[0x93] = odo;
		} else if (dev.equals("HAC4Pro")) {
			w[128] = 0xC831; w[0x95] = 2 * pos; w[130] = year; w[129] = date;
			w[0x8000] = 500; w[0x8003] = 2100; w[0x8004] = 2100; w[0x8006] = 10; w[0x8008] = 75; w[0x8009] = 35;
			w[0x800D] = 160; w[0x800E] = 120; w[0x800F] = 180; w[0x8010] = 140; w[0x8F] = odo;
		} else if (dev.equals("HAC5")) {
			w[0x1C0] = 0x4F42; w[0x1C1] = 2 * pos; w[4] = 2; w[5] = 15; w[0x0B] = 70 << 8; w[0x0C] = 75 << 8; w[0x0D] = 1;
			w[0x43] = 2100; w[0x103] = 2100; w[0x0E] = 160 << 8 | 120; w[0x0F] = 180 << 8 | 140; w[0x1C4] = odo * 1000 & 0xFFFF; w[0x1C5] = odo * 1000 >> 16;
		} else
			throw new IllegalArgumentException("unknown device " + dev);

		// the image: "AFRO" and the hardware id, the words, then a checksum (the sum of the words)
		int sum = 0;
		for (int i = text ? 1 : 0; i < (text ? words - 1 : words); i++)
			sum = (sum + w[i]) & 0xFFFF;
		byte[] image;
		if (text) {
			w[words - 1] = sum;
			StringBuilder sb = new StringBuilder("AFRO\0");
			for (int i = 1; i < words; i++)
				sb.append(String.format("%04X\n", w[i]));
			image = sb.toString().getBytes("ISO-8859-1");
		} else {
			image = new byte[dev.equals("HAC5") ? 65544 : 65691];
			System.arraycopy("AFRO".getBytes("ISO-8859-1"), 0, image, 0, 4);
			image[4] = (byte) (dev.equals("HAC5") ? 3 : 2);
			for (int i = 0; i < words; i++) {
				image[6 + 2 * i] = (byte) w[i];
				image[7 + 2 * i] = (byte) (w[i] >> 8);
			}
			byte[] check = dev.equals("HAC5") ? new byte[] { (byte) sum, (byte) (sum >> 8) } : String.format("%04X\n", sum).getBytes("ISO-8859-1");
			System.arraycopy(check, 0, image, image.length - check.length, check.length);
		}

		Process socat = new ProcessBuilder("socat", "PTY,link=" + port + ",raw,echo=0", "STDIO").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		InputStream in = socat.getInputStream();
		OutputStream out = socat.getOutputStream();
		System.err.println(dev + " on " + port + ", waiting for 0xD8");
		int b;
		while ((b = in.read()) != 0xD8)
			if (b < 0)
				return;
		int chunk = fast ? image.length : baud / 100;
		for (int i = 0; i < image.length; i += chunk) {
			out.write(image, i, Math.min(chunk, image.length - i));
			out.flush();
			if (!fast)
				Thread.sleep(100);
		}
		System.err.println(dev + ": sent " + image.length + " bytes");
		while (in.read() >= 0)
			;
	}

	/** 0..99 as two BCD digits, e.g. 12 gives 0x12 */
	static int bcd(int v) {
		return v / 10 << 4 | v % 10;
	}
}
