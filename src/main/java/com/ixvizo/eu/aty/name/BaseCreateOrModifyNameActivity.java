/*
 * Base screen for entering a name, which its subclasses use to create or rename areas, projects
 * and devices. initView inflates a layout with a text field and a complete button, and initData
 * sets up the field from values the subclass supplies. initEvent sends each button click to the
 * subclass's complete(), which reads the trimmed input through getName.
 */
package com.ixvizo.eu.aty.name;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;

//创建和修改名称的基类Activity
public abstract class BaseCreateOrModifyNameActivity extends BaseEuActivity {
    /**
     * The input field accepts at most 25 characters, enforced by the length filter in initData.
     */
    public static final int NAME_MAX_LENGTH = 25;
    private EditText nameEdt;
    protected Button completeBtn;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_create_or_modify_name);
        nameEdt = (EditText) findViewById(R.id.create_or_modify_name_edt);
        completeBtn = (Button) findViewById(R.id.create_or_modify_complete_edt);
    }

    @Override
    public void initData(){
        super.initData();
        // The subclass hooks are called here, so subclasses that need state for editHint or
        // editText load it before calling super.initData().
        Drawable drawable = getResources().getDrawable(editDrawableLeftId());
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        nameEdt.setCompoundDrawables(drawable, null, null, null);
        nameEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NAME_MAX_LENGTH)});
        // With no initial text (null or empty) the hint shows; otherwise the text is filled in and
        // the cursor is put at its end.
        if(TextUtils.isEmpty(editText())){
            nameEdt.setHint(editHint());
        }else{
            nameEdt.setText(editText());
            nameEdt.setSelection(editText().length());
        }
    }

    @Override
    public void initEvent() {
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
    }

    /**
     * Returns the input with leading and trailing whitespace removed, so input of only spaces
     * comes back empty.
     */
    public String getName() {
        return nameEdt.getText().toString().trim();
    }


    // 子类实现各自的complete操作
    protected abstract void complete();

    // 获取输入框默认的hint内容
    protected abstract String editHint();

    // 获取输入框默认初始化时输入框显示的文字(非hint)
    protected abstract String editText();

    // 获取edittext drawable left id
    protected abstract int editDrawableLeftId();
}
