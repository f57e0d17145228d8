/*
 * Task list screen whose only behaviour here is running BaseActivity's onCreate; it also keeps
 * itself as a Context field.
 */
package com.dranonex.xiaolongmoney.activity.task;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dranonex.xiaolongmoney.base.BaseActivity;

/**
 * @描述:任务列表
 */
public class TaskListActivity extends BaseActivity
{
    private Context context = this;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
