/*
 * A bottom tab whose visibility follows AppManager. checkModel binds the tab to one module, sets
 * its visibility at once and subscribes it to EventBus, so every active CounterHolder event checks
 * it again. checkPreFunction instead sets visibility once from the preview selections and
 * subscribes nothing. Once checkModel has run, the owner has to call onDestroy, because the bus
 * keeps the view registered until then.
 */
package com.fentelin.organ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.fentelin.organ.model.CounterHolder;
import com.fentelin.organ.util.AppManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 底部页签：当前专属应用有这个模块时显示，模块变化（CounterHolder）时跟着变；预览时按预选的功能显示。
 */
public class JYRadioButton extends RadioButton {
    private AppManager.Model model;

    public JYRadioButton(Context context) {
        super(context);
    }

    public JYRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkModel(AppManager.Model model) {
        this.model = model;
        refresh();
        // The check lets checkModel run again, for example to rebind the tab to another model,
        // without EventBus throwing on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void checkPreFunction(AppManager.Model model) {
        AppManager manager = AppManager.getInstance();
        boolean shown;
        switch (model) {
            case FEED:
                shown = manager.hasPreFeedModel();
                break;
            case SCHOOL:
                shown = manager.hasPreFunction(AppManager.Function.SCHOOL);
                break;
            case SHOP:
                shown = manager.hasPreFunction(AppManager.Function.SHOP);
                break;
            default:
                // Every model other than FEED, SCHOOL and SHOP ends up here, and it is shown if
                // any of these three functions was preselected.
                shown = manager.hasPreFunction(AppManager.Function.INFORMATION_CHILD)
                        || manager.hasPreFunction(AppManager.Function.INFORMATION_ESSENCE)
                        || manager.hasPreFunction(AppManager.Function.ACTIVITY);
                break;
        }
        setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void refresh() {
        // The model is always set here, because refresh runs only from checkModel or from events,
        // which arrive only after checkModel has stored the model and registered.
        setVisibility(AppManager.getInstance().hasModel(model) ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CounterHolder event) {
        // Events in any other state are ignored.
        if (event.getState() == CounterHolder.STATE_ACTIVE) {
            refresh();
        }
    }

    public void onDestroy() {
        // The owner calls this once the tab is done; until then the bus keeps a reference to the
        // view.
        EventBus.getDefault().unregister(this);
    }
}
