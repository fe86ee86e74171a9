package com.jaltalin.kdsg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The game's files on external storage, under scpay.scGetResourcesPath().
 */
public class FileManage
{
	// 判断文件是否存在; every caller passes false for flag
	public static boolean fileIsExists(String path, boolean flag)
	{
		return new File(path).exists();
	}

	// 读取文件内容, "" when it can't be read
	public static String readSDFile(String path)
	{
		try
		{
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	// 写入文件，没有则新建，有则覆盖
	public static void writeSDFile(String path, String text)
	{
		File file = new File(path);
		try
		{
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// 删除文件夹下的内容, deleteThisPath为true时连同其本身
	public static void deleteFolderFile(String path, boolean deleteThisPath)
	{
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath)
			file.delete();
	}
}
