function () {
    var last = '';
    setInterval(function () {
        var text = '';
        var found = document.querySelectorAll('span[jsname="W297wb"]');
        for (var i = 0; i < found.length; i++) {
            text += '<span>' + encodeURIComponent(found[i].textContent) + '</span>';
        }
        if (text.length > 0 && text != last) {
            last = text;
            location.href = 'dbevent://onLoaded&' + text;
        }
    }, 500);
}
