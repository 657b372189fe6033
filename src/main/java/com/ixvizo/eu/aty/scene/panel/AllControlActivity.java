/*
 * Shows a control screen for one device, filling a single container with either a motor layout or
 * a light layout chosen by the product SKU in the launching intent. initView reads the intent
 * extras, inflates the chosen layout and hands the starting values to a presenter. The presenter
 * then updates the screen through the view-callback methods below. Clicks and finished slider
 * drags become presenter commands, with slider steps scaled to percent, degrees or brightness
 * levels. Leaving through the next or back button returns the presenter's current values to the
 * caller under the same extra keys that were read at launch.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.BaseBroadcastProgressActivity;
import com.ixvizo.eu.contract.AllControlContract;
import com.ixvizo.eu.presenter.imp.AllControlerPresenter;
import com.ixvizo.eu.view.CctSeekbar;
import com.ixvizo.eu.view.StarRatingView;
import com.ixvizo.sdk.manger.PublicManager;

public class AllControlActivity extends BaseBroadcastProgressActivity implements AllControlContract.View, View.OnClickListener{

    /**
     * Container for the merged motor or light layout. ButterKnife binds it before either layout is
     * inflated into it.
     */
    @Bind(R.id.flamelayout)
    FrameLayout flamelayout;
    /**
     * Only the views of the layout chosen in initView are looked up. The rest stay null, which is
     * why the view callbacks check ismotor before touching them.
     */
    TextView tvPer,tvLightName,tvMotorName,tvDimming,tvProcessPosition,tvProcessAngel;
    Button btnOff,btnOn,btnnext;
    Button btnjoin,btnnojoin;
    StarRatingView starRatingView,seekbarPosition,seekbarAngel;
    RelativeLayout rlControlItemBottom,cctContainer;
    LinearLayout rlCustomSceneItem;
    CctSeekbar cctSeekbar;
    TextView mCctValueTxt;
    View vLess,vPlus;
    RelativeLayout mrllow,mrladd,mrlangellow,mrlangeladd,mrlall,mrlangel;

    private AllControlContract.Presenter mPresenter;
    PublicManager publicManager  = null;
    /**
     * True for SKUs 1, 2 and 3. It decides which layout is inflated, which listeners initEvent
     * installs and which views the presenter callbacks update.
     */
    private boolean ismotor=false;
    private Context mContext;
    LayoutInflater inflater;

    @Override
    public void initView() {
        setContentView(R.layout.activity_all_control);
        ButterKnife.bind(this);
        mContext = this;
        publicManager = new PublicManager();
        // Each int extra defaults to 0 and each product short to -1 when absent.
        // goBackAndSetResult writes the same keys back.
        int brightP  = getIntent().getIntExtra("bright",0);
        int switch_state  = getIntent().getIntExtra("SwitchState",0);
        int device_cct  = getIntent().getIntExtra("device_cct",0);
        short productClass = getIntent().getShortExtra("productClass", (short)-1);
        short productSku = getIntent().getShortExtra("productSku", (short)-1);
        int position = getIntent().getIntExtra("process_position",0);
        int angel = getIntent().getIntExtra("process_angel",0);
        inflater = LayoutInflater.from(this);
        // SKUs 1, 2 and 3 all get the motor layout, and only SKU 2 keeps the angle row visible.
        // Any other value, including the -1 default, gets the light layout. mrlangel can be
        // changed here only because initMotorView has just looked it up.
        switch(productSku){
            case (short) 1:
                initMotorView();
                mrlangel.setVisibility(View.GONE);
                ismotor=true;
                break;
            case (short) 2:
                initMotorView();
                mrlangel.setVisibility(View.VISIBLE);
                ismotor=true;
                break;
            case (short) 3:
                initMotorView();
                mrlangel.setVisibility(View.GONE);
                ismotor=true;
                break;
            default:
                initOtherView();
                ismotor=false;
                break;
        }
        // The new presenter is not stored here, so the getData call that follows works only if the
        // presenter's constructor has already passed itself to setPresenter.
        new AllControlerPresenter(this,switch_state,brightP,device_cct,productClass,productSku,position,angel,ismotor);
        mPresenter.getData();
        super.initView();
    }

    public void initOtherView() {
        // Inflating into flamelayout attaches the merged views to the activity, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.merge_item_custom_scene,flamelayout);

        starRatingView =(StarRatingView) findViewById(R.id.starRatingView);
        tvPer = (TextView)findViewById(R.id.tv_per);
        tvDimming = (TextView)findViewById(R.id.tv_dimming);
        rlCustomSceneItem = (LinearLayout)findViewById(R.id.rl_custom_scene_item);
        vLess = findViewById(R.id.v_less);
        vPlus = findViewById(R.id.v_plus);

        rlControlItemBottom = (RelativeLayout)findViewById(R.id.rl_control_item_bottom);
        cctContainer = (RelativeLayout)findViewById(R.id.cct_container);
        cctSeekbar = (CctSeekbar)findViewById(R.id.cct_seekbar);
        mCctValueTxt = (TextView)findViewById(R.id.tv_custom_cct);

        tvLightName =(TextView)findViewById(R.id.tv_light_name);
        btnOn =(Button)findViewById(R.id.btn_on);
        btnOff =(Button)findViewById(R.id.btn_off);

        vLess.setOnClickListener(this);
        vPlus.setOnClickListener(this);
        btnOn.setOnClickListener(this);
        btnOff.setOnClickListener(this);

        // Both init methods look up btn_next and give it this listener, so onClick can route it in
        // either mode.
        btnnext =(Button)findViewById(R.id.btn_next);
        btnnext.setOnClickListener(this);
    }

    private void initMotorView(){
        // Same approach as the light layout: the motor views are merged into flamelayout, then
        // looked up and given this click listener.
        inflater.inflate(R.layout.merge_doyyamotor,flamelayout);

        mrllow = (RelativeLayout)findViewById(R.id.rl_low);
        seekbarPosition = (StarRatingView)findViewById(R.id.seekbar);
        mrladd = (RelativeLayout)findViewById(R.id.rl_add);
        tvProcessPosition =(TextView)findViewById(R.id.tv_process);
        mrlangellow = (RelativeLayout)findViewById(R.id.rl_angel_low);
        seekbarAngel = (StarRatingView)findViewById(R.id.seekbar_angel);
        mrlangeladd = (RelativeLayout)findViewById(R.id.rl_angel_add);
        tvProcessAngel =(TextView)findViewById(R.id.tv_angel_process);

        tvMotorName =(TextView)findViewById(R.id.tv_motor_name);
        btnjoin =(Button)findViewById(R.id.btn_join);
        btnnojoin =(Button)findViewById(R.id.btn_nojoin);
        mrlall = (RelativeLayout)findViewById(R.id.rl_all);
        mrlangel = (RelativeLayout)findViewById(R.id.rl_angel);

        mrllow.setOnClickListener(this);
        mrladd.setOnClickListener(this);
        mrlangellow.setOnClickListener(this);
        mrlangeladd.setOnClickListener(this);
        btnjoin.setOnClickListener(this);
        btnnojoin.setOnClickListener(this);

        btnnext =(Button)findViewById(R.id.btn_next);
        btnnext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int progress;
        switch(v.getId()){
            // The next button and the title bar back button both leave through goBackAndSetResult.
            case R.id.btn_next:
                goBackAndSetResult();
                break;
            // Position moves one step at a time between 0 and 10, and each step is 10 percent.
            // Both the label and the presenter get the percent; for example, pressing down at 3
            // gives 2, shows "20%" and sends 20. Nothing happens when the position is already at 0
            // (down) or 10 (up).
            case R.id.rl_low:
                progress =seekbarPosition.getProgress();
                if(progress !=0){
                    progress-=1;
                    seekbarPosition.setProgress(progress);
                    tvProcessPosition.setText(progress*10+"%");
                    mPresenter.ActionSeekbarPosition(progress*10);
                }
                break;
            case R.id.rl_add:
                progress =seekbarPosition.getProgress();
                if(progress !=10){
                    progress+=1;
                    seekbarPosition.setProgress(progress);
                    tvProcessPosition.setText(progress*10+"%");
                    mPresenter.ActionSeekbarPosition(progress*10);
                }
                break;
            // Angle steps run from 0 to 6 at 30 degrees each, so the value sent ranges from 0 to
            // 180. For example, pressing plus at 5 gives 6, shows "180°" and sends 180.
            case R.id.rl_angel_low:
                progress =seekbarAngel.getProgress();
                if(progress !=0){
                    progress-=1;
                    seekbarAngel.setProgress(progress);
                    tvProcessAngel.setText(progress * 30 + "°");
                    mPresenter.ActionSeekbarAngel(progress * 30);
                }
                break;
            case R.id.rl_angel_add:
                progress =seekbarAngel.getProgress();
                if(progress !=6){
                    progress+=1;
                    seekbarAngel.setProgress(progress);
                    tvProcessAngel.setText(progress * 30 + "°");
                    mPresenter.ActionSeekbarAngel(progress * 30);
                }
                break;
            // Brightness stars are levels 0 to 18, the same range getProcessByBright returns. The
            // level itself goes to brightControl, not a percent, and the percent label is not
            // refreshed here.
            case R.id.v_less:
                int rate = starRatingView.getProgress();
                if (rate > 0) {
                    starRatingView.setProgress(rate-1);
                    mPresenter.brightControl(rate-1);
                }
                break;
            case R.id.v_plus:
                int newRate=starRatingView.getProgress();
                if (newRate < 18) {
                    starRatingView.setProgress(newRate+1);
                    mPresenter.brightControl(newRate+1);
                }
                break;
            // btn_on and btn_off send switchControl. btn_join and btn_nojoin do the same job for
            // the motor layout through switchControlMotor.
            case R.id.btn_on:
                mPresenter.switchControl(true);
                break;
            case R.id.btn_join:
                mPresenter.switchControlMotor(true);
                break;
            case R.id.btn_nojoin:
                mPresenter.switchControlMotor(false);
                break;
            case R.id.btn_off:
                mPresenter.switchControl(false);
                break;
        }
    }

    /**
     * Installs listeners only on the views of the active layout, so it depends on initView having
     * already set ismotor and looked those views up.
     */
    @Override
    public void initEvent() {
        if(ismotor){
            // While dragging, only the label changes. The presenter gets the value once, when the
            // touch ends, rather than at every step.
            seekbarPosition.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
                @Override
                public void onRateChange(int nowProgress) {
                    tvProcessPosition.setText(nowProgress*10 + "%");
                }
                @Override
                public void onStopTrackingTouch(int lastProgress) {
                    tvProcessPosition.setText(lastProgress * 10 + "%");
                    mPresenter.ActionSeekbarPosition(lastProgress*10);
                }
            });
            seekbarAngel.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
                @Override
                public void onRateChange(int nowProgress) {
                    tvProcessAngel.setText(nowProgress * 30 + "°");
                }
                @Override
                public void onStopTrackingTouch(int lastProgress) {
                    tvProcessAngel.setText(lastProgress * 30 + "°");
                    mPresenter.ActionSeekbarAngel(lastProgress * 30);
                }
            });
        }else{
            starRatingView.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
                @Override
                public void onRateChange(int nowProgress) {
                    // Turns the star level into a raw 0 to 255 brightness: 25.5 plus 12.75 per
                    // level, with level 0 giving 25. getProcessByBright then turns it back,
                    // snapping the stars and giving the percent. For example, level 4 gives
                    // floor(76.5) = 76, which maps back to level 4 and 30%; level 18 gives 255 and
                    // 100%.
                    nowProgress = (int) Math.floor(nowProgress != 0 ? 25.5 + nowProgress * 12.75 : 25.5);
                    starRatingView.setProgress(getProcessByBright(nowProgress)[0]);
                    tvPer.setText(getProcessByBright(nowProgress)[1] + "%");
                }
                @Override
                public void onStopTrackingTouch(int lastProgress) {
                    // lastProgress is the star level, the same unit the plus and minus buttons
                    // send.
                    mPresenter.brightControl(lastProgress);
                }
            });

            cctSeekbar.setOnCctSeekBarChangeListener(new CctSeekbar.OnCctSeekBarChangeListener() {
                @Override
                public void onProgressChange(CctSeekbar cctSeekbar, int cctProgress) {
                    // The Kelvin label follows the drag, and the presenter receives the slider's
                    // final progress once the touch ends.
                    showCctValue(cctProgress);
                }

                @Override
                public void onStopTouch(CctSeekbar cctSeekbar) {
                    mPresenter.cctControl(cctSeekbar.getProgress());
                }
            });
        }
    }

    @Override
    public void initTitleBar() {
        // The title copies whatever text the name view holds at this moment, so it shows the name
        // from showLightName only if that has already run.
        if(ismotor){
            setTitle(tvMotorName.getText().toString());
        }else{
            setTitle(tvLightName.getText().toString());
        }
        setLeftButtonClick(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackAndSetResult();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Collects the presenter's light values and motor values together whatever the mode, so the
     * caller always gets all five keys, then finishes with RESULT_OK.
     */
    private void goBackAndSetResult(){
        Intent data = new Intent();
        data.putExtra("bright", mPresenter.getBright());
        data.putExtra("SwitchState", mPresenter.getSwitch_state());
        data.putExtra("device_cct", mPresenter.getDefaultCct());
        //马达
        data.putExtra("process_position", mPresenter.getPosition());
        data.putExtra("process_angel", mPresenter.getAngel());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void broadCastReceiveProgress(String obj){
        // Progress text broadcast to the base class is passed on to resetPgsTxt unchanged.
        resetPgsTxt(obj);
    }

    @Override
    public void showLightName(String title) {
        // Writes the name into the name view of whichever layout is active.
        if(ismotor){
            tvMotorName.setText(title);
        }else{
            tvLightName.setText(title);
        }
    }

    @Override
    public void setCctSeekBar(int Progress) {
        // The light-only setters skip the call in motor mode, because these views were never
        // looked up there.
        if(!ismotor){
            cctSeekbar.setProgress(Progress);
        }
    }

    @Override
    public void setBrightSeekBar(int Progress) {
        // The value is a star level from 0 to 18, not raw brightness.
        if(!ismotor){
            starRatingView.setProgress(Progress);
        }
    }

    @Override
    public void showBightValue(int bight) {
        if(!ismotor){
            // bight is a raw 0 to 255 brightness turned into a percent; for example, 30 gives
            // level 1 and "15%".
            tvPer.setText(getProcessByBright(bight)[1] + "%");
        }
    }

    @Override
    public void showCctValue(int cct) {
        if(!ismotor){
            mCctValueTxt.setText(cct+"K");
        }
    }

    @Override
    public void setOnOffBtnState(boolean State) {
        // In motor mode, on shows the slider area and highlights join against a greyed nojoin,
        // while off hides the sliders and greys both buttons. In light mode only btnOn's look
        // changes.
        if(ismotor){
            if(State){
                mrlall.setVisibility(View.VISIBLE);
                btnjoin.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn));
                btnjoin.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_blue_white));
                btnnojoin.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_grey_white));
                btnnojoin.setBackground(ContextCompat.getDrawable(mContext, R.drawable.check_off_state_btn));
            }else{
                mrlall.setVisibility(View.GONE);
                btnjoin.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_grey_white));
                btnjoin.setBackground(ContextCompat.getDrawable(mContext, R.drawable.check_off_state_btn));
                btnnojoin.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_grey_white));
                btnnojoin.setBackground(ContextCompat.getDrawable(mContext, R.drawable.check_off_state_btn));
            }
        }else{
            if(State){
                btnOn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn));
                btnOn.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_blue_white));
            }else{
                btnOn.setTextColor(ContextCompat.getColorStateList(mContext, R.color.font_enable_grey_white));
                btnOn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.check_off_state_btn));
            }
        }
    }

    @Override
    public void showBrightSeekBar(boolean isShow) {
        if(!ismotor){
            if (isShow) {
                rlControlItemBottom.setVisibility(View.VISIBLE);
            } else {
                rlControlItemBottom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showCctSeekBar(boolean isShow) {
        if(!ismotor){
            if(isShow){
                cctContainer.setVisibility(View.VISIBLE);
            }else{
                cctContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes step counts, not percent or degrees; for example, position 5 and angle 2 show "50%"
     * and "60°". It has no ismotor check, so the motor views must already exist.
     */
    @Override
    public void showSeekBarPositionAndAngel(int position, int angel) {
        //马达
        seekbarPosition.setProgress(position);
        tvProcessPosition.setText(position * 10 + "%");
        seekbarAngel.setProgress(angel);
        tvProcessAngel.setText(angel * 30 + "°");
    }

    @Override
    public void showSeekBar(boolean isShow) {
        // Also touches only a motor view with no mode check, so it needs the motor layout.
        mrlall.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void showErrorDialog(int code) {
        // The presenter's error code goes straight to the base class failure dialog.
        cmdFailDialog(code);
    }

    @Override
    public void setPresenter(AllControlContract.Presenter presenter) {
        // Must run before initView calls getData, since every command here goes through
        // mPresenter.
        mPresenter =presenter;
    }

    /**
     * Maps a raw 0 to 255 brightness to a star level from 0 to 18 and a percent. One level is
     * 255*0.05 = 12.75. The quotient is floored, raised by one if the value lies strictly between
     * two whole levels, then lowered by two and kept at 0 or above. For example, 30/12.75 = 2.35
     * floors to 2, rises to 3 and ends at level 1; 255 gives exactly 20, which becomes level 18.
     */
    public int[] getProcessByBright(int bright) {
        double level = Math.floor(bright == 255 * 0.1 ? 0D : bright / (255 * 0.05));
        // 不在整级上时向上取整
        if (bright > level * (255 * 0.05) && bright < (level + 1) * (255 * 0.05)) {
            level = level + 1;
        }
        level = level - 2 < 0 ? 0 : level - 2;
        // 20 / 2 is integer 10, so both branches give level*5+10, from 10% at level 0 up to 100%
        // at level 18.
        int per = level == 0 ? 20 / 2 : (int) (level * 5 + 20 / 2);
        return new int[]{(int) level, per};
    }
}
