/*
 * Reads resources out of packed chunk files. load parses an index resource into parallel static
 * arrays, giving each entry a name, byte size, starting chunk number and offset within that chunk.
 * readFile and hasFile match a path against those names after removing a leading slash. readFile
 * gathers the bytes by loading chunk files named basePath/prefix plus the chunk number, continuing
 * into later chunks as needed. Both return nothing useful until load has parsed an index.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从打包文件中读取资源.
 */
public final class ResourcePack {

	/*======================================== fields ========================================*/
	private static String packPrefix;
	private static String basePath;
	private static int fileCount;
	private static String[] fileNames;
	private static int[] fileSizes;
	private static short[] chunkIndexes;
	private static int[] fileOffsets;
	private static Object resourceOwner = new Object();


	/*======================================== methods ========================================*/
	public static boolean load(String packPath) {
		InputStream in = null;
		if ((in = resourceOwner.getClass().getResourceAsStream(packPath)) == null) {
			return false;
		}
		DataInputStream indexIn = new DataInputStream(in);
		byte[] buffer = new byte[3];
		try {
			indexIn.read(buffer);
			// The index is used only if it starts with the three bytes "jzy" and a version byte of
			// 1. Otherwise the arrays keep their earlier contents, yet load still returns true.
			if ("jzy".equals(new String(buffer)) && 1 == indexIn.readByte()) {
				packPrefix = indexIn.readUTF();
				fileCount = indexIn.readInt();
				fileNames = new String[fileCount];
				fileSizes = new int[fileCount];
				chunkIndexes = new short[fileCount];
				fileOffsets = new int[fileCount];
				for (int i = 0; i < fileCount; i++) {
					fileNames[i] = indexIn.readUTF();
					fileSizes[i] = indexIn.readInt();
					// Masking reads the chunk number as unsigned, in the range 0..255.
					chunkIndexes[i] = (short) (indexIn.readByte() & 0xff);
					fileOffsets[i] = indexIn.readInt();
				}
				// The chunk files are looked up in the same folder as the index. Example:
				// "/a/b.bin" gives "/a".
				basePath = packPath.substring(0, packPath.lastIndexOf('/'));
			}
			indexIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static synchronized byte[] readFile(String filepath) {
		//去除文件路径中的'/'前缀
		if (filepath.startsWith("/")) {
			filepath = filepath.substring(1);
		}
		byte[] content = null;
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				if (filepath.equals(fileNames[i])) {
					//取得资源
					short chunkIndex = chunkIndexes[i];
					int readSize = fileSizes[i];
					int chunkOffset = 0;
					ByteArrayOutputStream resourceBuffer = new ByteArrayOutputStream();
					while (readSize > 0) {
						// Chunk files are named after the prefix plus a running number. Example:
						// prefix "p", chunk 2, then "p3" for the following chunk.
						String packFilePath = basePath + "/" + packPrefix + (chunkIndex + chunkOffset);
						if ((content = ArrayUtil.readBytes(packFilePath, false)) == null) {
							System.out.println("读取包文件" + packFilePath + "失败");
							return null;
						}
						int toRead;
						if (chunkOffset == 0) {
							// The first chunk is read from the entry's offset to its end, or less
							// if the file ends sooner. Example: size 5000, offset 3000 in a 4096
							// byte chunk takes 1096 bytes here, then 3904 from the next chunk.
							toRead = readSize <= content.length - fileOffsets[i] ? readSize : content.length - fileOffsets[i];
							resourceBuffer.write(content, fileOffsets[i], toRead);
							readSize -= toRead;
						} else {
							// Later chunks are read from byte 0 until the remaining size is used
							// up.
							toRead = readSize <= content.length ? readSize : content.length;
							resourceBuffer.write(content, 0, toRead);
							readSize -= toRead;
						}
						chunkOffset++;
					}
					return resourceBuffer.toByteArray();
				}
			}
		}
		return null;
	}

	public static boolean hasFile(String filepath) {
		if (filepath == null) {return false;}
		//去除文件路径中的'/'前缀
		if (filepath.startsWith("/")) {
			filepath = filepath.substring(1);
		}
		// Before load has parsed an index, every path is reported missing.
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				if (filepath.equals(fileNames[i])) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

}
