package com.tencent.etd.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the tasks that AnI2dUIKit's listeners queue, one at a time and in order, off the main
 * thread: 5 Done, 6 focus gained, 7 focus lost (each with the editor as its parameter), 10 a
 * download's Uri handed to the system.
 */
public class I2dTaskThread extends Thread
{
	public class TaskStruct
	{
		public int m_id;
		public ArrayList<Object> m_params = new ArrayList<Object>();

		public void addParam(Object _param)
		{
			m_params.add(_param);
		}
	}

	private LinkedBlockingQueue<TaskStruct> m_Tasks = new LinkedBlockingQueue<TaskStruct>();

	public TaskStruct newTask(int _id)
	{
		TaskStruct task = new TaskStruct();
		task.m_id = _id;
		return task;
	}

	public void PushTask(TaskStruct _task)
	{
		m_Tasks.add(_task);
	}

	@Override
	public void run()
	{
		while (true)
		{
			TaskStruct task;
			try
			{
				task = m_Tasks.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			AnI2dUIKit kit = AnI2dUIKit.getInstance();
			switch (task.m_id)
			{
			case 5:
				kit.onKeyDone((View)task.m_params.get(0));
				break;
			case 6:
				kit.onFocusEditor((View)task.m_params.get(0), true);
				break;
			case 7:
				kit.onFocusEditor((View)task.m_params.get(0), false);
				break;
			case 10:
				AnI2dActivity.i2dActivity.startActivity(new Intent(Intent.ACTION_VIEW, (Uri)task.m_params.get(0)));
				break;
			}
		}
	}
}
