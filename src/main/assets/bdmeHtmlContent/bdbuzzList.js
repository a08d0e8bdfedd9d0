// Affiche les listes envoyées par l'application : {"result":[{name, value, structureType, child:[...]}]}.
// Chaque élément devient un lien <valueType>://<value> que le WebViewClient de l'application intercepte.

function bdbuzzImage(item) {
    var conf = item.janeconf || item.michelconf || {};
    var url = conf.imgUrl || "";
    // une couverture en cache est un chemin de fichier local
    if (url.charAt(0) == "/") {
        url = "file://" + url;
    }
    return url;
}

function bdbuzzLink(valueType, value) {
    if (!valueType) {
        return value ? value : "#";
    }
    return valueType + "://" + value;
}

function bdbuzzText(tag, text, className) {
    var el = document.createElement(tag);
    el.textContent = text;
    if (className) {
        el.className = className;
    }
    return el;
}

function bdbuzzSection(section) {
    var block = document.createElement("div");
    block.className = "section";
    if (section.value) {
        block.setAttribute("data-value", String(section.value).toLowerCase());
    }
    var title = document.createElement(section.value ? "a" : "span");
    title.className = "sectionTitle";
    title.textContent = section.name || "";
    if (section.value) {
        title.href = section.value;
    }
    block.appendChild(title);

    var list = document.createElement("div");
    list.className = "list";
    var children = section.child || [];
    for (var i = 0; i < children.length; i++) {
        var item = children[i];
        var cell = document.createElement("a");
        cell.className = "item";
        cell.href = bdbuzzLink(item.valueType, item.value);
        var img = bdbuzzImage(item);
        if (img) {
            var cover = document.createElement("img");
            cover.src = img;
            cell.appendChild(cover);
        }
        cell.appendChild(bdbuzzText("div", item.name || item.serie || "", "name"));
        if (item.subTitle) {
            cell.appendChild(bdbuzzText("div", item.subTitle, "sub"));
        } else if (item.tome) {
            cell.appendChild(bdbuzzText("div", "t." + item.tome, "sub"));
        }
        list.appendChild(cell);
    }
    if (children.length == 0) {
        list.appendChild(bdbuzzText("div", "Aucun élément", "empty"));
    }
    block.appendChild(list);
    return block;
}

function bdbuzzSections(data) {
    if (typeof data == "string") {
        data = JSON.parse(data);
    }
    if (data == null) {
        return [];
    }
    if (data.result) {
        return data.result;
    }
    if (data.length != undefined) {
        return data;
    }
    return [data];
}

function bdbuzzRender(containerId, data) {
    var container = document.getElementById(containerId);
    container.innerHTML = "";
    var sections = bdbuzzSections(data);
    for (var i = 0; i < sections.length; i++) {
        container.appendChild(bdbuzzSection(sections[i]));
    }
}

function bdbuzzReady() {
    if (window.bdbuzzApp) {
        window.bdbuzzApp.buzzReady();
    }
}
