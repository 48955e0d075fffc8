package com.belvidex.openapi.swingx;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * A titled etched border whose title is the localized text of a ResourceId; it follows locale
 * changes. The Localizer holds its listeners weakly, so the border is not kept alive by it.
 */
public class XTitledBorder extends TitledBorder implements Localizer.Listener {

    private final ResourceId _resourceId;

    public XTitledBorder(ResourceId resourceId) {
        super(BorderFactory.createEtchedBorder(), Localizer.localize(resourceId));
        _resourceId = resourceId;
        Localizer.getInstance().addListener(this);
    }

    public void localeChanged() {
        setTitle(Localizer.localize(_resourceId));
    }
}
