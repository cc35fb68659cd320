/*
 * Keeps the application component and one retained lifecycle for as long as this object lives, and
 * returns that lifecycle to Hilt. It creates ActivityComponents that point back to both itself and
 * the application component.
 */
package app.main;

import android.app.Activity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Hilt activity-retained component: lives as long as the activity's view models and builds the
 * activity component.
 */
public final class ActivityRetainedComponent implements dagger.hilt.android.components.ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    public final ApplicationComponent applicationComponent;
    /**
     * Created with the component, so every getActivityRetainedLifecycle call returns this same
     * instance.
     */
    private final RetainedLifecycleImpl retainedLifecycle = new RetainedLifecycleImpl();

    public ActivityRetainedComponent(ApplicationComponent applicationComponent) {
        this.applicationComponent = applicationComponent;
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return retainedLifecycle;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        // The activity passed to the builder is ignored; each build() makes a new
        // ActivityComponent that shares this retained component.
        return new ActivityComponentBuilder() {
            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                return this;
            }

            @Override
            public dagger.hilt.android.components.ActivityComponent build() {
                // The qualified this is needed because a plain this here would be the anonymous
                // builder.
                return new ActivityComponent(applicationComponent, ActivityRetainedComponent.this);
            }
        };
    }
}
